/*
 * Onboarding slide that explains the location permission and, through AppIntro's ISlidePolicy,
 * keeps the user from moving past it until the permission is granted or the policy is marked
 * accepted from outside. A blocked attempt to advance triggers the permission request, and the
 * slide offers a link that opens the privacy policy dialog.
 */
package com.valnovia.netgps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.util.LocationPermission;
import com.valnovia.netgps.widget.PrivacyDialog;

public class PermissionSlideFragment extends Fragment implements ISlidePolicy {

	public static final boolean DEBUG = ApplicationMain.isEmulator;
	private final String TAG = this.getClass().getSimpleName();
	private View rootView;
	/**
	 * Starts false; only setPolicyAccepted changes it.
	 */
	private boolean policyAccepted;

	private Logger logger = ApplicationMain.getLogger();

	public PermissionSlideFragment() {
		this.policyAccepted = false;
	}

	public void setPolicyAccepted(boolean b) {
		this.policyAccepted = b;
	}

	/**
	 * Called by the slider before advancing; a false result leads it to call
	 * onUserIllegallyRequestedNextPage instead.
	 */
	@Override
	public boolean isPolicyRespected() {
		// already accepted, no permission check needed
		if (this.policyAccepted) return true;
		else if (LocationPermission.checkLocationPermissions(getActivity(), logger, false, TAG))
			return true;
		else return false;
	}

	@Override
	public void onUserIllegallyRequestedNextPage() {
		// Asks for the location permissions with request code 2205; the user stays on this slide
		// until isPolicyRespected later returns true.
		LocationPermission.requestPermissions(getActivity(), 2205);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All texts come from string resources; the privacy link is underlined to look clickable.
		rootView = inflater.inflate(R.layout.fragment_onboarding_1, container, false);
		final TextView title = rootView.findViewById(R.id.title);
		final TextView description = rootView.findViewById(R.id.description);
		final TextView description2 = rootView.findViewById(R.id.description2);
		final TextView privacyLink = rootView.findViewById(R.id.privacy);
		final ImageView image = rootView.findViewById(R.id.image);
		title.setText(getString(R.string.onboard_perm_title));
		description.setText(getString(R.string.onboard_perm_desc));
		description2.setText(getString(R.string.onboard_perm_desc2));
		privacyLink.setText(getString(R.string.onboard_perm_descp));
		privacyLink.getPaint().setUnderlineText(true);
		privacyLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.log(TAG, 3,"Viewing Privacy Policy");
				final PrivacyDialog privacyDialog = new PrivacyDialog();
				// The dialog's close control dismisses it; a new dialog is built on every click.
				privacyDialog.setCloseListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (privacyDialog != null) privacyDialog.dismiss();
					}
				}).showDialog(v.getContext());

			}
		});
		image.setImageResource(R.drawable.ic_lock_black_24dp);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
