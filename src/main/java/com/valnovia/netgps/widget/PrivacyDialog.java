/*
 * Shows a titleless, non-cancelable dialog whose WebView loads the URL held in the asset_privacy
 * string, with one close button. showDialog calls build, which creates a new Dialog and stores it
 * in the dialog field, then shows it; dismiss closes whichever dialog was built last. Closing is
 * left to the listener from setCloseListener, which the button reads only when clicked, so it can
 * be set at any time.
 */
package com.valnovia.netgps.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valnovia.netgps.ApplicationMain;
import com.valnovia.netgps.R;
import com.valnovia.netgps.model.Logger;

public class PrivacyDialog {
  public final static boolean debug = ApplicationMain.isEmulator;
  public final String className = getClass().getName();
  private Logger logger = ApplicationMain.getLogger();

  private View.OnClickListener closeListener;
  private Dialog dialog;

  /**
   * A null context returns null without touching the dialog field; any other context returns this
   * for chaining.
   */
  public PrivacyDialog build(final Context context) {
    if (context == null) return null;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View layout = inflater.inflate(R.layout.dialog_fragment_welcome, null);
    final WebView wv = layout.findViewById(R.id.wvWelcome);
    wv.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links with an http or https scheme are passed to an outside app through ACTION_VIEW and
        // consumed; other or null URLs return false so the WebView loads them itself.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
          view.getContext().startActivity(
                  new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          return true;
        } else
          return false;
      }
    });
    wv.loadUrl(context.getString(R.string.asset_privacy));
    wv.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Back steps through the WebView history while it has entries; with none left the key is
        // not consumed, and the non-cancelable dialog stays open.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        else {
          if (view instanceof WebView) {
            WebView webView = (WebView) view;
            if (webView.canGoBack()) {
              webView.goBack();
              return true;
            }
          }
        }
        return false;
      }
    });
    final Button bClose = layout.findViewById(R.id.bDismiss);
    bClose.setText(context.getString(R.string.close));
    bClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clicking does not close the dialog by itself; the listener must call dismiss(), and
        // without one the click is ignored.
        if (closeListener != null) closeListener.onClick(view);
      }
    });


    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);

    // set size
    Rect displayRectangle = new Rect();
    Window window = dialog.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
    // Width and height are 90% of the visible frame, truncated: a 720 by 1280 frame gives 648 by
    // 1152.
    layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
    layout.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

    dialog.setContentView(layout);

    return this;
  }

  public PrivacyDialog setCloseListener(View.OnClickListener closeListener) {
    this.closeListener = closeListener;
    return this;
  }

  public void dismiss() {
    if (dialog != null) dialog.dismiss();
  }

  public PrivacyDialog showDialog(final Context context) {
    build(context);
    if (dialog != null) dialog.show();
    return this;
  }

}
