/*
 * Relays each Facebook session status change to the client. When an exception is present, it also
 * logs that exception's class name and message.
 */
package com.melneren.econnect.act.espo;

import com.facebook.Session;
import com.facebook.SessionState;
import com.melneren.econnect.generic.AppLog;

class FacebookSessionCallback implements Session.StatusCallback {
	final FacebookClient client;

	FacebookSessionCallback(FacebookClient client) {
		this.client = client;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// The client is called before the null check, so it also receives failed transitions
		// together with their exception.
		this.client.onSessionStateChanged(session, state, exception);
		if (exception != null) {
			AppLog.log("EVPHV_UI", exception.getClass().getName() + ":" + exception.getMessage());
		}
	}
}
