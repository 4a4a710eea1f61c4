/*
 * Presents a dialog of widget choices that opens and closes with a circular reveal centred just
 * below a floating action button. show builds the content view and the Dialog, wires twelve
 * buttons and displays it; each button dismisses the dialog and then reports its fixed integer
 * type to the WidgetListener given at construction. The back key plays the closing animation,
 * which dismisses the dialog when it ends. dialog and contentView exist only after show, so the
 * buttons and isShowing depend on it having run.
 */
package com.valnovia.netgps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class WidgetDialog {
	WidgetListener listener;
	private Dialog dialog;
	Context context;
	private View contentView;

	WidgetDialog(Context context, WidgetListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Wraps one button group of the layout: an image button plus its label.
	 */
	public class WidgetButton {

		private final ImageButton iconButton;
		private final TextView labelView;
		private OnClickListener clickListener;

		WidgetButton(View view) {
			iconButton = view.findViewById(R.id.ib);
			labelView = view.findViewById(R.id.tv);
			iconButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The outer dialog is dismissed first and the listener runs after, so every
					// selection closes the choices.
					dialog.dismiss();
					if (clickListener != null) clickListener.onClick(v);
				}
			});
		}

		public void setIconResource(int resId) {
			iconButton.setImageResource(resId);
		}

		public void setIconDrawable(Drawable drawable) {
			iconButton.setImageDrawable(drawable);
		}

		public void setClickListener(OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public void setLabel(String label) {
			labelView.setText(label);
		}
	}

	/**
	 * Binds the button inside the layout group resViewGroup to a drawable resource. widgetType
	 * is the value passed to onSelect and must match what the listener expects.
	 */
	private WidgetButton addButton(final int resViewGroup, int resImage, int resText, final int
			widgetType) {
		// Needs contentView, so it can only run inside show after inflation.
		View v = contentView.findViewById(resViewGroup);
		WidgetButton wb = new WidgetButton(v);
		wb.setLabel(context.getString(resText));
		wb.setIconResource(resImage);
		wb.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelect(widgetType);
			}
		});
		return wb;
	}

	private WidgetButton addIconButton(final int resViewGroup, IIcon iIcon, int resText, final int
			widgetType) {
		View v = contentView.findViewById(resViewGroup);
		WidgetButton wb = new WidgetButton(v);
		wb.setLabel(context.getString(resText));
		// Font icons are rendered as black 24 dp drawables.
		IconicsDrawable icon = new IconicsDrawable(context)
				.icon(iIcon)
				.color(Color.BLACK)
				.sizeDp(24);
		wb.setIconDrawable(icon);
		wb.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelect(widgetType);
			}
		});
		return wb;
	}

	private void animateDialog(View contentView, boolean enter, @Nullable final Dialog dialog,
	                           FloatingActionButton fab) {
		final View dialogView = contentView.findViewById(R.id.dialog);
		int width = dialogView.getWidth();
		int height = dialogView.getHeight();
		// The diagonal of the dialog view, so the circle covers it from any centre inside it; a
		// 300 by 400 view gives 500.
		int radius = (int) Math.hypot(width, height);
		// The reveal centre's x is the middle of the button's width.
		int offsetX = (int) (fab.getX() + fab.getWidth() / 2);
		// reveal center sits below the action button
		int offsetY = (int) fab.getY() + fab.getHeight() + 56;
		if (enter) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Animator anim = ViewAnimationUtils.createCircularReveal(dialogView, offsetX, offsetY, 0, radius);
				// The view is made visible as the circle starts growing from radius 0; before
				// Lollipop it just appears.
				dialogView.setVisibility(View.VISIBLE);
				anim.setDuration(300);
				anim.start();
			} else dialogView.setVisibility(View.VISIBLE);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Animator anim = ViewAnimationUtils.createCircularReveal(dialogView, offsetX, offsetY, radius, 0);
				// The dialog is dismissed only when the shrinking circle reaches 0, after the 300
				// ms animation.
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						dialog.dismiss();
						dialogView.setVisibility(View.INVISIBLE);
					}
				});
				anim.setDuration(300);
				anim.start();
			} else {
				// Without the reveal API the dialog closes at once.
				dialog.dismiss();
				dialogView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void show(final FloatingActionButton fab) {
		contentView = View.inflate(context, R.layout.dialog_widgets, null);
		dialog = new Dialog(context, R.style.DialogWidget);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// On opening no dialog is passed, since only the closing path dismisses.
				animateDialog(contentView, true, null, fab);
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Back is consumed so the dialog closes through the animation instead of the
				// default cancel.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					animateDialog(contentView, false, dialog, fab);
					return true;
				}
				return false;
			}
		});

		// Types 2 to 13 are each used once across these twelve buttons; a new button needs a value
		// the listener also understands.
		addIconButton(R.id.cibLat, FontAwesome.Icon.faw_arrows_alt_v, R.string.lat_title, 4);
		addIconButton(R.id.cibLon, FontAwesome.Icon.faw_arrows_alt_h, R.string.lon_title, 5);
		addIconButton(R.id.cibHdg, FontAwesome.Icon.faw_compass, R.string.hdg_title, 2);
		addIconButton(R.id.cibHdt, FontAwesome.Icon.faw_compass, R.string.hdt_title, 3);
		addIconButton(R.id.cibMagAcc, FontAwesome.Icon.faw_compass, R.string.mag_acc_title, 13);
		addIconButton(R.id.cibAlt, FontAwesome.Icon.faw_ruler_vertical, R.string.alt_title, 6);
		addIconButton(R.id.cibAcc, FontAwesome.Icon.faw_bullseye, R.string.acc_title, 7);
		addIconButton(R.id.cibSpd, FontAwesome.Icon.faw_tachometer_alt, R.string.spd_title, 8);
		addIconButton(R.id.cibDop, FontAwesome.Icon.faw_bullseye, R.string.dop_title, 9);

		// These three use drawable resources instead of font icons.
		addButton(R.id.cibSatFix, R.drawable.ic_satellite_svgrepo_com, R.string.sat_fix_view_title, 10);
        addButton(R.id.cibSatList, R.drawable.ic_satellite_svgrepo_com, R.string.sat_svid_title, 11);
        addButton(R.id.cibSatView, R.drawable.ic_satellite_svgrepo_com, R.string.sat_view_title, 12);

		// The window background is made transparent so only the layout's own drawing shows around
		// the animated view.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		dialog.show();
	}

	public boolean isShowing() {
		// False before show has created the dialog.
		if (dialog == null) return false;
		return dialog.isShowing();
	}

	public interface WidgetListener {
		void onSelect(int widgetType);
	}
}
