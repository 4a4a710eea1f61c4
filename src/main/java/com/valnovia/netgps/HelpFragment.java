/*
 * Fills a help and about page once a bound RemoteService reports that licensing is ready. onCreate
 * builds the ServiceConnector, onResume binds it and registers for EventBus events, and
 * onViewCreated keeps the root view; onLicenseReady then stores the service and calls
 * populateViews, and each LicensingEvent repeats that on the UI thread. populateViews reads the
 * supporter flags, builds the version line, wires the policy, terms, contact and rate links and
 * loads the help page into a WebView. onStop undoes the binding and registration and cancels any
 * pending retry.
 */
package com.valnovia.netgps;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.model.SupportMailer;
import com.valnovia.netgps.model.event.LicensingEvent;
import com.valnovia.netgps.widget.LicenseDialog;
import com.valnovia.netgps.widget.PrivacyDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HelpFragment extends BaseFragment implements ServiceConnector.ServiceListener {
	public static final boolean DEBUG = ApplicationMain.isEmulator;
	private static final Logger LOG = ApplicationMain.getLogger();
	final String TAG = this.getClass().getName();
	private ServiceConnector connector;
	private View rootView;
	private RemoteService remoteService;
	/**
	 * Last flags read from the licensing snapshot; both stay false until a snapshot has been read.
	 */
	boolean isPremium = false;
	boolean isPatron = false;
	private Timer retryTimer;

	public HelpFragment() {
		// Required empty public constructor
	}

	private void populateViews(final View rootView) {
		try {
			// On failure the fields keep their previous values and the rest of the page is still
			// filled with them, while a retry is scheduled to fill it again.
			Bundle licensingStateBundle = remoteService.getSnapshot();
			if (licensingStateBundle == null)
				throw new RemoteException("licensingStateBundle NULL");
			isPremium = licensingStateBundle.getBoolean("key_prem", false);
			isPatron = licensingStateBundle.getBoolean("key_patron", false);
		} catch (RemoteException e) {
			// service is not ready, schedule run again
			if (retryTimer == null) retryTimer = new Timer();
			// The task runs on the Timer's thread, so after 1500 ms it posts populateViews back to
			// the view's UI thread.
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (remoteService == null) {
						LOG.log(TAG, 3, "Service NULL");
						return;
					}
					if (rootView != null) {
						rootView.post(new Runnable() {
							@Override
							public void run() {
								populateViews(rootView);
							}
						});
					}
				}
			}, 1500L);
		}
		String deviceId = null;
		// If the ID can't be read it stays null and the version text simply ends after the line
		// break.
		try {
			deviceId = remoteService.getDeviceId();
		} catch (RemoteException ignored) {
		}
		ApplicationInfo ai = rootView.getContext().getApplicationInfo();
		TextView tvAppName = rootView.findViewById(R.id.tvAppName);
		// A label without a resource ID is taken from the non-localized label instead.
		if (ai.labelRes == 0) tvAppName.setText(ai.nonLocalizedLabel.toString());
		else tvAppName.setText(ai.labelRes);

		TextView tvVer = rootView.findViewById(R.id.tvVersion);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("1.0");
		stringBuilder.append('.');
		stringBuilder.append(10);
		// Example: a patron with a premium license gets "1.0.10", then the uppercased patron and
		// paid strings separated by spaces, a CR LF and the device ID.
		if (isPatron) {
			stringBuilder.append(" ");
			stringBuilder.append(getString(R.string.patron).toUpperCase());
		}
		if (isPremium) {
			stringBuilder.append(" ");
			stringBuilder.append(getString(R.string.paid).toUpperCase());
		}
		stringBuilder.append("\r\n");
		if (deviceId != null) stringBuilder.append(deviceId);
		tvVer.setText(stringBuilder.toString());

		// Privacy Policy
		TextView tvPrivacy = rootView.findViewById(R.id.tvView);
		tvPrivacy.setPaintFlags(tvPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvPrivacy.setVisibility(View.VISIBLE);
		// Each call sets a fresh listener, replacing the one from an earlier call, so repeated
		// populates don't stack handlers.
		tvPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PrivacyDialog pd = new PrivacyDialog();
				pd.setCloseListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pd != null) pd.dismiss();
					}
				}).showDialog(v.getContext());

			}
		});
		tvPrivacy.setClickable(true);

		// Terms of Use
		TextView tvTerms = rootView.findViewById(R.id.tvViewTerms);
		tvTerms.setPaintFlags(tvTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvTerms.setVisibility(View.VISIBLE);
		tvTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final LicenseDialog ld = new LicenseDialog();
				ld.setCloseListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ld != null) ld.dismiss();
					}
				}).showDialog(v.getContext());

			}
		});
		tvTerms.setClickable(true);

		// Contact Us
		final TextView tvContactUs = rootView.findViewById(R.id.tvContactUs);
		tvContactUs.setPaintFlags(tvContactUs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvContactUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (remoteService == null) return;
				SupportMailer.sendSupportEmail(tvContactUs.getContext(), remoteService);
			}
		});
		tvContactUs.setClickable(true);

		// rate us google play
		float rateusLocalValue = -1;
		// The rating defaults to -1 when it is missing or can't be read, which keeps the rate
		// option hidden.
		try {
			rateusLocalValue = remoteService.getFloat("prefs_dlg_rateuslocal_value", -1.0F);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (false | (isPremium | isPatron) && rateusLocalValue >= 3f) {
			// supporters with a local rating of at least 3 get the rate us option
			final TextView tvOr = rootView.findViewById(R.id.tvOr);
			// These views are only made visible here, so once shown they stay shown on later
			// calls.
			tvOr.setVisibility(View.VISIBLE);
			final TextView tvRateUs = rootView.findViewById(R.id.tvRateUs);
			tvRateUs.setPaintFlags(tvRateUs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tvRateUs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" +
							"?id=com.example.netgps")));
				}
			});
			tvRateUs.setClickable(true);
			tvRateUs.setVisibility(View.VISIBLE);
		}

		final WebView wv = rootView.findViewById(R.id.wv);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links open outside the app, and returning true stops the WebView from
				// loading them itself.
				if (url != null && (url.startsWith("http://") || (url.startsWith("https://")))) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// The support mail link is routed to SupportMailer; any other URL returns false
				// and loads inside the WebView.
				if (url != null && url.startsWith("mailto:support@app.example")) {
					LOG.log(TAG, 3, "Starting feedback email...");
					SupportMailer.sendSupportEmail(wv.getContext(), remoteService);
					return true;
				}
				return false;
			}
		});
		// Each populate reloads the help page from the start.
		wv.loadUrl(getString(R.string.asset_help));

		wv.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// This allows the back button to work in the webview instead of exiting the
					// fragment.
					if (v instanceof WebView) {
						WebView w = (WebView) v;
						if (w.canGoBack()) {
							w.goBack();
							return true;
						}
					}
				}
				// With no page history the key is left unhandled, so the normal back handling
				// runs.
				return false;
			}
		});
	}

	@Override
	public void onServiceConnected() {

	}

	@Override
	public void onLicenseReady(RemoteService service) {
		this.remoteService = service;
		// Without a view nothing is filled here; only the service is kept for later calls.
		if (rootView == null) return;
		populateViews(rootView);
	}

	@Override
	public void onServiceLost() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connector = new ServiceConnector(LOG, this, requireContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_help, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Subscribe
	public void onEventLicense(LicensingEvent event) {
		// Before onLicenseReady there is no service to read the snapshot from.
		if (rootView != null && remoteService != null) rootView.post(new Runnable() {
			@Override
			public void run() {
				populateViews(rootView);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		connector.bind();
		// The check avoids registering twice, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
		connector.unbind();
		// A pending retry stops with the page; onLicenseReady fills it again after onResume.
		if (retryTimer != null) retryTimer.cancel();
		// A cancelled Timer cannot take new tasks, so the field is cleared and the next failure
		// creates a new one.
		retryTimer = null;
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
	}
}
