/*
 * Shows a house banner in a caller-supplied view: a fixed headline and subtitle, with three
 * resource strings taking turns in a third text view, each faded in, held and faded out. The
 * rotation loops through animation end callbacks that share currentIndex and messages.
 * checkLicense reads a licensing snapshot from a RemoteService, retrying on a timer, and hides the
 * banner when either supporter flag is set.
 */
package com.valnovia.netgps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valnovia.netgps.model.Logger;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class AdHouseBanner {
	public static final boolean DEBUG = ApplicationMain.isEmulator;
	final String logTag = this.getClass().getName();
	private static final Logger logger = ApplicationMain.getLogger();

	private final int fadeDurationMs = 200;
	private View rootView;
	private Context context;
	private TextView headlineView;
	private TextView subtitleView;
	private TextView adView;
	Timer retryTimer = null;
	private int displayDelayMs = 5 * 1000;
	private View.OnClickListener clickListener;
	private boolean suppressed = false;

	public AdHouseBanner(View rootView) {
		// With a null view nothing is set up, and setVisible later does nothing.
		if (rootView == null) {
			logger.log(logTag, 2, "view NULL");
			return;
		}
		this.rootView = rootView;
		this.context = rootView.getContext();
		messages.clear();
		messages.add(context.getString(R.string.ad_house_1));
		messages.add(context.getString(R.string.ad_house_2));
		messages.add(context.getString(R.string.ad_house_3));
		setupViews();
	}

	private void fadeText(@Nullable final TextView tv, String text,
	                      @Nullable final Runnable onEnd) {
		if (tv == null) return;
		tv.setText(text);
		// The view's animator keeps its settings, so the previous fade-out's start delay is reset
		// here or each new message would appear late.
		tv.animate()
				.setStartDelay(0L)
				.alpha(1f)
				.setDuration(100L)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (tv == null) return;
						tv.animate()
								.setStartDelay(displayDelayMs)
								.alpha(0f)
								.setDuration(fadeDurationMs)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation1) {
										if (onEnd != null) onEnd.run();
									}
								});
					}
				});
	}

	private void rotateMessage() {
		// Each cycle lasts about 100 + 5000 + 200 = 5300 ms; with three messages the shown index
		// runs 0, 1, 2, 0 and so on.
		fadeText(adView, messages.get(currentIndex), new Runnable() {
			@Override
			public void run() {
				rotateMessage();
			}
		});
		// Advanced right after starting the fade, so the next callback already points at the
		// following message.
		currentIndex++;
		if (currentIndex >= messages.size()) currentIndex = 0;
	}

	private int currentIndex = 0;
	private LinkedList<String> messages = new LinkedList<>();

	private void setupViews() {
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) clickListener.onClick(v);
			}
		});
		headlineView = rootView.findViewById(R.id.tv1);
		subtitleView = rootView.findViewById(R.id.tv1b);
		adView = rootView.findViewById(R.id.tv2);
		headlineView.setText(context.getString(R.string.ad_house_head));
		subtitleView.setText(context.getString(R.string.ad_house_head_1));
		rotateMessage();
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void checkLicense(final RemoteService service) {
		if (service == null) {
			logger.log(logTag, 3, "service NULL");
			return;
		}
		try {
			Bundle licensingStateBundle = service.getSnapshot();
			// A missing snapshot takes the same retry path as a failed remote call.
			if (licensingStateBundle == null)
				throw new RemoteException("licensingStateBundle NULL");
			boolean isSupporter;
			isSupporter = licensingStateBundle.getBoolean("key_prem", false);
			isSupporter |= licensingStateBundle.getBoolean("key_patron", false);
			if (isSupporter) setVisible(false);
		} catch (RemoteException e) {
			// service is not ready, schedule run again
			if (retryTimer == null) retryTimer = new Timer();
			// One lazily created Timer is reused; each failure schedules another attempt 1500 ms
			// later until a snapshot arrives.
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (service == null) {
						logger.log(logTag, 3, "Service NULL");
						return;
					}
					checkLicense(service);
				}
			}, 1500L);
			logger.log(logTag, 3, e);
			e.printStackTrace();
		}
	}

	public void setVisible(final boolean visible) {
		if (rootView == null) return;
		// checkLicense may run on the Timer's thread, so the change is posted to the view's UI
		// thread.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (visible) rootView.setVisibility(View.VISIBLE);
				else rootView.setVisibility(View.GONE);
			}
		});
	}
}
