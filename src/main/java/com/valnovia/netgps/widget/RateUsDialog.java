/*
 * Shows a star-rating dialog that reports the chosen rating and then offers a feedback button, all
 * through the RateUsListener given at construction. inflateDialog builds the layout and stores the
 * Dialog; build always rebuilds it, while show builds only when none exists yet and then shows it.
 * Every dismissal, from the feedback button or any other path, reaches the listener's onDismissed.
 */
package com.valnovia.netgps.widget;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valnovia.netgps.ApplicationMain;
import com.valnovia.netgps.R;
import com.valnovia.netgps.model.Logger;

public class RateUsDialog {
  public final static boolean debug = ApplicationMain.isEmulator;
  public final String className = getClass().getName();
  private Logger logger = ApplicationMain.getLogger();

  private final RateUsListener listener;
  private final Context context;

  private Dialog dialog;

  public RateUsDialog(final Context context, final RateUsListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Returns null when context is null, leaving the dialog field as it was.
   */
  private RateUsDialog inflateDialog(final Context context) {
    if (context == null) return null;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View layout = inflater.inflate(R.layout.dialog_fragment_rateus_local, null);
    final TextView tvTitle = layout.findViewById(R.id.tvTitle); // title
    tvTitle.setText(context.getString(R.string.dialog_rateus_title));

    // bind rating bar change limit
    final RatingBar ratingBar = layout.findViewById(R.id.rbStars);
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings below one star snap back to 1; setting 1 fires this listener again, but 1 passes
        // the check, so it stops there.
        if (rating < 1f) ratingBar.setRating(1f);
      }
    });

    // button bind
    final Button bRateUs = layout.findViewById(R.id.bRateUs);
    bRateUs.setText(context.getString(R.string.submit));

    bRateUs.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The feedback button gets its text and click handler only once a rating is submitted;
        // tapping it dismisses the dialog and then calls onFeedbackRequested.
        final Button bContactUs = layout.findViewById(R.id.bContactUs);
        bContactUs.setText(context.getString(R.string.send_feedback_q));
        bContactUs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            RateUsDialog.this.dismiss();
            listener.onFeedbackRequested();
          }
        });
        listener.onRated(ratingBar.getRating());
        // Disabling the bar and the submit button after onRated stops a second rating from being
        // sent.
        ratingBar.setEnabled(false);
        bRateUs.setEnabled(false);
        bRateUs.setText(context.getString(R.string.thank_you));
        // No property is animated, so this animator only serves as a delay: after the 1000 ms
        // start delay and its run, the end callback swaps the submit button for the feedback
        // button.
        bRateUs.animate().setStartDelay(1000).setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animator) {

          }

          @Override
          public void onAnimationEnd(Animator animator) {
            bRateUs.setVisibility(View.GONE);
            bContactUs.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationCancel(Animator animator) {

          }

          @Override
          public void onAnimationRepeat(Animator animator) {

          }
        }).start();
      }
    });

    dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        listener.onDismissed();
      }
    });
    dialog.setContentView(layout);

    return this;
  }

  public RateUsDialog build() {
    return inflateDialog(context);
  }

  public void dismiss() {
    if (dialog != null) dialog.dismiss();
  }

  public boolean isShowing() {
    // False until a dialog has been built.
    if (dialog == null) return false;
    return dialog.isShowing();
  }

  public RateUsDialog show() {
    // A dialog that was already built is reused, so showing it again keeps its submitted state.
    if (dialog == null) inflateDialog(context);
    if (dialog != null) dialog.show();
    return this;
  }

  public interface RateUsListener {
    void onRated(final float rating);

    void onDismissed();

    void onFeedbackRequested();
  }
}
