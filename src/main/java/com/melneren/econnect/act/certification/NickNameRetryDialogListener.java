package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.view.View;

/**
 * Error message Retry button pressed event handler.
 * Clear Overray layer, and call the Busy status release processing.
 */
class NickNameRetryDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Clears busy so another attempt can start; unlike NickNameDialogCancelListener it does not
	 * call dialog.cancel.
	 */
	final NickNameActivity activity;
	NickNameRetryDialogListener(NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// clear overlay
		this.activity.overlay.setVisibility(View.GONE);
		// update not running state
		this.activity.setBusy(false);
	}
}
