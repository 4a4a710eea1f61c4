/*
 * Shows a titleless, non-cancelable dialog whose WebView loads the URL held in the asset_license
 * string, with a close button below it. showDialog runs build, which stores a fresh Dialog in the
 * dialog field, and then shows it; dismiss closes the last dialog built. Close behaviour comes
 * from setCloseListener, whose field is read only at click time, so it may be set before or after
 * build.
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

public class LicenseDialog {
  public final static boolean debug = ApplicationMain.isEmulator;
  public final String className = getClass().getName();
  private Logger logger = ApplicationMain.getLogger();

  private View.OnClickListener closeListener;
  private Dialog dialog;

  /**
   * Returns null and leaves the dialog field unchanged when context is null; otherwise returns
   * this so calls can be chained.
   */
  public LicenseDialog build(final Context context) {
    if (context == null) return null;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View layout = inflater.inflate(R.layout.dialog_fragment_welcome, null);
    final WebView wv = layout.findViewById(R.id.wvWelcome);
    wv.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http and https links open in an outside app through ACTION_VIEW and are consumed; any
        // other or null URL returns false and loads inside the WebView.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
          view.getContext().startActivity(
                  new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          return true;
        } else
          return false;
      }
    });
    wv.loadUrl(context.getString(R.string.asset_license));
    wv.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Back walks the WebView history while there is any; otherwise the key is left unhandled,
        // and since the dialog is not cancelable it stays open.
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
        // The button never dismisses on its own; the listener has to call dismiss(), and with no
        // listener set a click does nothing.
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
    // Each side is 90% of the visible frame, truncated to whole pixels: a 1080 by 2000 frame gives
    // 972 by 1800.
    layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
    layout.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

    dialog.setContentView(layout);

    return this;
  }

  public LicenseDialog setCloseListener(View.OnClickListener closeListener) {
    this.closeListener = closeListener;
    return this;
  }

  public void dismiss() {
    if (dialog != null) dialog.dismiss();
  }

  public LicenseDialog showDialog(final Context context) {
    build(context);
    if (dialog != null) dialog.show();
    return this;
  }

}
