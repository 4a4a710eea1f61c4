package com.valnovia.netgps;

import android.support.v4.app.Fragment;

/**
 * A page of MainActivity's pager. MainActivity calls onPageSelected on every page change.
 */
public class BaseFragment extends Fragment {

    public void onPageSelected(int position) {
    }
}
