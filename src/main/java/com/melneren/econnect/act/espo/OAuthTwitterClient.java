/*
 * Posts user-edited text to Twitter as a status, signing requests with OAuth 1.0a through the
 * signpost library. onCreate fills the message box from the launching intent's EXTRA_TEXT and
 * calls startOAuth, which either loads a token pair saved in private shared preferences or fetches
 * a request token and opens TwitterWebView on the authorization URL. The callback URL comes back
 * through onNewIntent, which exchanges its verifier for an access token on a worker thread and
 * saves the pair. onSend posts on a worker thread and returns to Main or shows an error on the UI
 * thread. provider and consumer are created in startOAuth and shared by these later steps, so it
 * must run first.
 */
package com.melneren.econnect.act.espo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.PsuhHomeReceiver;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;

public class OAuthTwitterClient extends Activity {

	private static final String LOG_TAG = OAuthTwitterClient.class.getName() + " ";

	private OAuthProvider provider;

	/**
	 * Holds the request token between the authorization page and the access-token exchange, then
	 * the access token and secret that sign each post.
	 */
	private DefaultOAuthConsumer consumer;

	private BroadcastReceiver homeReceiver = null;

	private EditText messageInput = null;

	/**
	 * With forceReAuth false and both saved values non-empty, the saved pair is loaded into the
	 * consumer with no network call; otherwise a request token is fetched and the user is sent to
	 * the authorization page.
	 */
	private void startOAuth(boolean forceReAuth){
		AppLog.log("EVPHV_UI", LOG_TAG + "doOauth--->>>");

		try {
			consumer = new DefaultOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		   	// The authorize URL gets the twitter_force_re_authorize string resource appended to
		   	// it.
		   	provider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize" + getString(R.string.twitter_force_re_authorize));
		   	SharedPreferences pref = getSharedPreferences("_TWITTER_PREFERENCE_", MODE_PRIVATE);
		   	// Missing keys read as empty strings, which the check below treats as no saved token.
		   	String token = pref.getString("_TWITTER_PREFERENCE_TOKEN_", "");
		   	String tokenSecret = pref.getString("_TWITTER_PREFERENCE_TOKEN_SECRET_", "");
		   	// Only whether a value exists is logged, as four asterisks, not the value itself.
		   	AppLog.log("EVPHV_UI", LOG_TAG + "token      :" + (token.length() > 0 ? "****" : ""));
		   	AppLog.log("EVPHV_UI", LOG_TAG + "tokenSecret:" + (tokenSecret.length() > 0 ? "****" : ""));
		   	if(forceReAuth || token.length() <= 0 || tokenSecret.length() <= 0){
				// The request token is fetched off the UI thread, which may not use the network.
				new Thread() {
					public void run() {
						try {
							// Returns the authorization URL, which is handed to TwitterWebView in
							// the url extra.
							String callbackUrl = provider.retrieveRequestToken(consumer, "com.melneren.econnect.act.espo://oauth.callback");
							Intent i = new Intent(OAuthTwitterClient.this,TwitterWebView.class);
							i.setAction(Intent.ACTION_VIEW);
							i.putExtra("url", callbackUrl);
							startActivity(i);
						} catch(Exception e) {
							AppLog.logError("EVPHV_UI", LOG_TAG, e);
						}
					}
				}.start();
		   	} else {
		   		consumer.setTokenWithSecret(token, tokenSecret);
		   	}
		} catch(Exception e) {
			AppLog.logError("EVPHV_UI", LOG_TAG, e);
		}

		AppLog.log("EVPHV_UI", LOG_TAG + "doOauth<<<---");
	}

	private boolean postTweet(String post){

		// Starts true and is cleared by a non-OK reply or by any exception, so the caller learns
		// only success or failure.
		boolean flg = true;

		try{
			StringBuilder param = new StringBuilder();
			// The body is the form-encoded status field; for example the text hello world becomes
			// status=hello+world.
			byte[] requestBody = param.append(String.format("%s=%s", "status", URLEncoder.encode(post, "UTF-8"))).toString().getBytes();
			HttpURLConnection urlCon = (HttpURLConnection)new URL("https://api.twitter.com/1.1/statuses/update.json").openConnection();

			urlCon.setRequestMethod("POST");
			urlCon.setDoOutput(true);

			// Signing has to come before connect, because request headers can no longer be set
			// once the connection is open.
			consumer.sign(urlCon);

			urlCon.connect();

			DataOutputStream output = new DataOutputStream(urlCon.getOutputStream());
			output.write(requestBody);
			output.flush();
			output.close();

			int statusCode = urlCon.getResponseCode();
			String responseMsg = urlCon.getResponseMessage();
			// Requires both code 200 and the exact reason phrase OK; a 200 with any other reason
			// text counts as a failure.
			if(statusCode != 200 || !"OK".equals(responseMsg)){
				flg = false;
			}

		}catch(Exception e){
			flg = false;
		}

		return flg;
	}

	public void onClose(View v){
		AppLog.log("EVPHV_UI", LOG_TAG + "onClose");
		Intent intent = new Intent(this,Main.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", LOG_TAG + "onCreate");
		AppLog.log("EVPHV_UI", LOG_TAG + "CallBackURL:com.melneren.econnect.act.espo://oauth.callback");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_client);

       	Intent src = getIntent();
       	String rawText = src.getStringExtra(Intent.EXTRA_TEXT);

       	messageInput = (EditText)findViewById(R.id.facebook_message);
       	messageInput.setText(rawText);

		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeReceiver = new PsuhHomeReceiver();
		registerReceiver(homeReceiver, filter);

		// Passing false lets a saved token pair skip the authorization page.
		startOAuth(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", LOG_TAG + "onDestroy");
		unregisterReceiver(homeReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.log("EVPHV_UI", LOG_TAG + "onNewIntent");

		Bundle extras = intent.getExtras();
		if(extras != null){
			// When the _WEBVIEW_PAUSE_FLG_ extra is true, logged as the web view's back key, the
			// screen closes without exchanging a token.
			if(extras.getBoolean("_WEBVIEW_PAUSE_FLG_", false)){
				AppLog.log("EVPHV_UI", LOG_TAG + "touch webview backkey");
				finish();
				return;
			}
		}

		// The callback URL carries the verifier as its oauth_verifier query parameter, read out
		// below.
		String callbackURL = extras.getString("_TWITTER_CALLBACK_KEY_");
		if(callbackURL != null){
			Uri uri = Uri.parse(callbackURL);
			final String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
			AppLog.log("EVPHV_UI", LOG_TAG + ".verifier:" + verifier);

			// The exchange runs off the UI thread, which may not use the network.
			new Thread() {
				public void run() {
					try{
						// Trades the request token held by the consumer plus the verifier for the
						// access token, which replaces the consumer's token and secret.
						provider.retrieveAccessToken(consumer, verifier);

						SharedPreferences pref = getSharedPreferences("_TWITTER_PREFERENCE_", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("_TWITTER_PREFERENCE_TOKEN_", consumer.getToken());
						editor.putString("_TWITTER_PREFERENCE_TOKEN_SECRET_", consumer.getTokenSecret());
						// commit writes synchronously, which is fine on this worker thread; the
						// saved pair lets a later startOAuth skip authorization.
						editor.commit();
						AppLog.log("EVPHV_UI", LOG_TAG + "Token:" + (consumer.getToken() != null ? "****" : ""));
						AppLog.log("EVPHV_UI", LOG_TAG + "tokenSecret:" + (consumer.getTokenSecret() != null ? "****" : ""));
					}catch(Exception e){
						AppLog.logError("EVPHV_UI", LOG_TAG, e);
						// Any failure in the exchange or the save closes the screen.
						finish();
					}
				}
			}.start();
		}else{
			AppLog.log("EVPHV_UI", LOG_TAG + "not callback_url");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", LOG_TAG + "onPause");
	}

	@Override
	public void onResume() {
	    super.onResume();
	    AppLog.log("EVPHV_UI", LOG_TAG + "onResume");

	    // Shows the keyboard each time the screen resumes.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void onSend(View v){
		AppLog.log("EVPHV_UI", LOG_TAG + "onSend");

		// The text is read on the UI thread before the worker starts, since views must only be
		// touched from that thread.
		final String post = messageInput.getText().toString();
		// The post runs off the UI thread, which may not use the network, and its result comes
		// back to it. On success it returns to Main. On failure the text stays so the user can send
		// again.
		new Thread() {
			public void run() {
				// Blocks this worker until the request finishes or fails.
				final boolean posted = postTweet(post);
				runOnUiThread(new Runnable() {
					public void run() {
						if( posted ){
							Intent intent = new Intent(OAuthTwitterClient.this,Main.class);
							startActivity(intent);
							finish();
						}else{
							AppLog.log("EVPHV_UI", LOG_TAG + "senderror");
							EvUtils.showMessage(OAuthTwitterClient.this, getString(R.string.facebook_repost_err));
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onStop() {
	    super.onStop();
	    AppLog.log("EVPHV_UI", LOG_TAG + "onStop");
	}
}
