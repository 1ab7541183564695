/*
 * Forwards a view click to the owning LoginActivity's onLoginClick, passing the clicked view
 * along.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class LoginAgreeClickListener implements View.OnClickListener {
	final LoginActivity activity;
	LoginAgreeClickListener(LoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onLoginClick(v);
	}
}
