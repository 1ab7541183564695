/*
 * Shows the page from the intent's "url" extra in a WebView driven by TwitterWebViewClient, with
 * cache, form data and history cleared and cookies refused while it is open. A PsuhHomeReceiver
 * listens for system-dialog close broadcasts from onCreate until onDestroy, which also turns
 * cookies back on. Pausing finishes the activity, and Back first starts OAuthTwitterClient flagged
 * as paused from the web view.
 */
package com.melneren.econnect.act.espo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.PsuhHomeReceiver;

public class TwitterWebView extends Activity
{
  static final String logTag = TwitterWebView.class.getName();
  private BroadcastReceiver receiver = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view);

    Intent intent = getIntent();
    String url = intent.getStringExtra("url");
    WebView webView = (WebView)findViewById(R.id.twitter);
    webView.setWebViewClient(new TwitterWebViewClient(this));
    webView.clearCache(true);
    webView.clearFormData();
    webView.clearHistory();

    try
    {
      // Cookie acceptance applies to all of the app's WebViews, so onDestroy restores it; failures
      // are only logged.
      CookieManager.getInstance().setAcceptCookie(false);
    }
    catch (Exception ex)
    {
      AppLog.error("EVPHV_UI", logTag, ex);
    }

    webView.loadUrl(url);

    IntentFilter filter = new IntentFilter();
    filter.addAction( "android.intent.action.CLOSE_SYSTEM_DIALOGS" );

    PsuhHomeReceiver psuhHomeReceiver = new PsuhHomeReceiver();
    receiver = psuhHomeReceiver;

    // Paired with unregisterReceiver in onDestroy, which uses the same instance kept in the field.
    registerReceiver(receiver, filter);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    AppLog.debug("EVPHV_UI", logTag + ".onDestory");
    try
    {
      android.webkit.CookieManager.getInstance().setAcceptCookie(true);
    }
    catch (Exception ex)
    {
      AppLog.error("EVPHV_UI", logTag, ex);
    }

    unregisterReceiver(receiver);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    default:
      break;
    // On Back the OAuth client is started, and default key handling still runs afterward.
    case 4:
      Intent intent = new Intent(this, OAuthTwitterClient.class);
      intent.putExtra("_WEBVIEW_PAUSE_FLG_", true);
      startActivity(intent);
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    AppLog.debug("EVPHV_UI", logTag + ".onPause");
    // Any pause, including switching to another app, ends this activity.
    finish();
  }
}
