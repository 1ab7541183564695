/*
 * Forwards a view click to the owning LoginActivity's onForgetIdPassClick with the clicked view.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class LoginSecondClickListener implements View.OnClickListener {
	final LoginActivity activity;
	LoginSecondClickListener(LoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onForgetIdPassClick(v);
	}
}
