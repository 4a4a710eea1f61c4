/*
 * Dialog fragment whose content is just the dialog_fragment_timelimit layout.
 */
package com.valnovia.netgps.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnovia.netgps.ApplicationMain;
import com.valnovia.netgps.R;
import com.valnovia.netgps.model.Logger;

public class TimeLimitDialogFragment extends DialogFragment {
  public final static boolean debug = ApplicationMain.isEmulator;
  public final String className = getClass().getName();
  private Logger logger = ApplicationMain.getLogger();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view itself;
    // container only supplies layout parameters.
    return inflater.inflate(R.layout.dialog_fragment_timelimit, container, false);
  }
}
