/*
 * The app's start: shows the site, or the page an intent names, in a WebView. On start it arms the
 * daily alarm, asks for the notification permission where needed and refreshes the question data
 * off the UI thread, redrawing widgets when it changed.
 */
package com.bridania.quantix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Launcher activity; an open instance loads each new page it is sent (singleTop). */
public class MainActivity extends Activity {
  WebView web;

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    web = new WebView(this);
    web.getSettings().setJavaScriptEnabled(true);
    // Links of the site stay in the app.
    web.setWebViewClient(new WebViewClient());
    setContentView(web);
    load(getIntent());
    Daily.schedule(this);
    if (!Daily.canNotify(this)) {
      requestPermissions(new String[] {android.Manifest.permission.POST_NOTIFICATIONS}, 1);
    }
    new Thread(() -> {
      if (Daily.refresh(this, BuildConfig.SITE)) runOnUiThread(() -> Daily.updateWidgets(this));
    }).start();
  }

  @Override protected void onNewIntent(Intent in) {
    super.onNewIntent(in);
    setIntent(in);
    load(in);
  }

  /** The intent's page, else the site's home. */
  private void load(Intent in) {
    Uri u = in.getData();
    web.loadUrl(u == null ? BuildConfig.SITE : u.toString());
  }
}
