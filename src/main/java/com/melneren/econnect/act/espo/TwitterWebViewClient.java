/*
 * Watches URL loads in the Twitter web view for the OAuth callback address. On a match it opens
 * OAuthTwitterClient with the full callback URL and closes the web view.
 */
package com.melneren.econnect.act.espo;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melneren.econnect.generic.AppLog;

class TwitterWebViewClient extends WebViewClient {
	final TwitterWebView view;

	TwitterWebViewClient(TwitterWebView view) {
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean res = false;
		// The null check comes first, so startsWith never runs on null. Any other URL falls
		// through to the default WebViewClient handling.
		if ((url != null) && (url.startsWith("com.melneren.econnect.act.espo://oauth.callback"))) {
			AppLog.log("EVPHV_UI", TwitterWebView.logTag + ".CALLBACK_URL:" + url);
			Intent callbackIntent = new Intent(this.view, OAuthTwitterClient.class);
			callbackIntent.putExtra("_TWITTER_CALLBACK_KEY_", url);
			this.view.startActivity(callbackIntent);
			this.view.finish();
			// Returning true tells the WebView not to load the callback URL itself.
			res = true;
		} else {
			res = super.shouldOverrideUrlLoading(view, url);
		}
		return res;
	}
}
