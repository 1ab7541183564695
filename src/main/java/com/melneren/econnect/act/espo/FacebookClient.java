/*
 * Lets the user edit shared text and post it as a status update through the Facebook SDK's Session
 * API. onCreate fills the message box from the launching intent's EXTRA_TEXT and opens a publish
 * session when none is open. onStart and onStop attach and detach sessionCallback, through which
 * session changes reach onSessionStateChanged. onSend makes sure publish_actions is granted,
 * asking for it when missing, and postStatus then sends the text, with onPostResponse returning to
 * Main or showing an error. The awaitingPermission flag separates a cancelled login, which leaves
 * for Main, from a refused permission request, which only shows a message.
 */
package com.melneren.econnect.act.espo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.PsuhHomeReceiver;

import java.util.Arrays;

public class FacebookClient extends Activity {

	private static final String LOG_TAG = FacebookClient.class.getName() + " ";

	/**
	 * Registered in onCreate and unregistered in onDestroy, pairing the two across the screen's
	 * life.
	 */
	private BroadcastReceiver homeReceiver = null;

	private EditText messageInput = null;

	/**
	 * True from a send until postStatus runs, and chooses how onSessionStateChanged reacts to a
	 * cancel or authorization error.
	 */
	private boolean awaitingPermission = false;

	/**
	 * The same instance goes to the open request and to addCallback and removeCallback, so onStop
	 * removes exactly what onStart added.
	 */
	private Session.StatusCallback sessionCallback = new FacebookSessionCallback(this);

	private boolean hasPublishPermission(){
		Session session = Session.getActiveSession();
		// False when there is no active session as well as when the permission is absent.
		return (session != null && session.getPermissions().contains("publish_actions"));
	}

	final void onSessionStateChanged(Session session, SessionState state, Exception error){
		// Errors are checked before state. A cancel or authorization failure outside a send goes
		// back to Main, during a permission request it only shows facebook_repost_err, and a token
		// update with no such error, as after new permissions are granted, sends the post. Other
		// states are ignored.
		if(!awaitingPermission && (error instanceof FacebookOperationCanceledException || error instanceof FacebookAuthorizationException)){
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			finish();
		}else if(awaitingPermission && (error instanceof FacebookOperationCanceledException || error instanceof FacebookAuthorizationException)){
			EvUtils.showMessage(this, getString(R.string.facebook_repost_err));
		}else if(state == SessionState.OPENED_TOKEN_UPDATED){
			postStatus();
		}
	}

	private void requestPublishPermission(){
		Session session = Session.getActiveSession();
		// A tap on send while the session is not yet open does nothing.
		if(session != null && session.isOpened()){
			// Set before both paths so a refused permission request is reported as a send error
			// rather than handled as a cancelled login.
			awaitingPermission = true;
			if(hasPublishPermission()){
				postStatus();
			}else{
				Session.NewPermissionsRequest newPermRequest = new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions"));
				session.requestNewPublishPermissions(newPermRequest);
			}
		}
	}

	private void postStatus(){
		// Cleared first so a later cancel is again handled as a login cancel.
		awaitingPermission = false;
		String message = messageInput.getText().toString();
		// The box is read at send time, so edits made after launch are posted; the request runs
		// asynchronously.
		Request.newStatusUpdateRequest(Session.getActiveSession(), message, new FacebookRequestCallback(this)).executeAsync();
	}

	final void onPostResponse(Response response){
		if(response.getError() == null){
			Intent intent = new Intent(this,Main.class);
			startActivity(intent);
			finish();
		}else{
			AppLog.log("EVPHV_UI", LOG_TAG + "senderror:" + response.getError().getErrorMessage());
			EvUtils.showMessage(this, getString(R.string.facebook_repost_err));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.log("EVPHV_UI", LOG_TAG + "onActivityResult");
		// Passes the login or permission result back to the active session so the request started
		// from here can finish.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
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

		setContentView(R.layout.facebook_client);

		Intent src = getIntent();
		String rawText = src.getStringExtra(Intent.EXTRA_TEXT);
		messageInput = (EditText)findViewById(R.id.facebook_message);
		messageInput.setText(rawText);

		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeReceiver = new PsuhHomeReceiver();
		registerReceiver(homeReceiver, filter);

		Session session = Session.getActiveSession();
		// Reuses the active session unless it is missing or closed, in which case a new one
		// becomes the active session.
		if(session == null || session.isClosed()){
			session = new Session(this);
			Session.setActiveSession(session);
		}
		if(!session.isOpened()){
			Session.OpenRequest openReq = new Session.OpenRequest(this);
			openReq.setPermissions(Arrays.asList("publish_actions"));
			// SUPPRESS_SSO keeps login inside the SDK's own web dialog instead of handing it to
			// the Facebook app.
			openReq.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			openReq.setCallback(sessionCallback);

			// Asking for publish_actions at login lets a later send post without a second prompt
			// when it was granted.
			session.openForPublish(openReq);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", LOG_TAG + ".onDestroy ----------");
		unregisterReceiver(homeReceiver);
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
	};

	public void onSend(View v){
		AppLog.log("EVPHV_UI", LOG_TAG + "onSend");
		requestPublishPermission();
	}

	@Override
   	public void onStart(){
   		super.onStart();
   		AppLog.log("EVPHV_UI", LOG_TAG + "onStart");
   		// Depends on onCreate having set an active session, as the result is used without a null
   		// check.
   		Session.getActiveSession().addCallback(sessionCallback);
   	}

	@Override
   	public void onStop() {
	    super.onStop();
	    AppLog.log("EVPHV_UI", LOG_TAG + "onStop");
	    Session.getActiveSession().removeCallback(sessionCallback);
  	}
}
