/*
 * Login-screen dialog handler that returns the screen to idle by hiding the overlay and the
 * progress view; unlike LoginRetryDialogListener, it keeps the entered password.
 */
package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.view.View;

class LoginDialogCancelListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	LoginDialogCancelListener(LoginActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// clear overlay
		this.activity.overlayLayout.setVisibility(View.GONE);
		// hide the progress view
		this.activity.setViewState(LoginViewState.UPDATING_HIDE);
	}
}
