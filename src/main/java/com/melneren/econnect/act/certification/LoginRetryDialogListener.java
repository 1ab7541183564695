/*
 * Login-screen retry dialog handler: it hides the overlay, clears the password field and hides the
 * progress view, so the user must type the password again before retrying.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.view.View;

class LoginRetryDialogListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	LoginRetryDialogListener(LoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// clear overlay
		this.activity.overlayLayout.setVisibility(View.GONE);
		// clear password field
		this.activity.clearPasswordField();
		// hide the progress view
		this.activity.setViewState(LoginViewState.UPDATING_HIDE);
	}
}
