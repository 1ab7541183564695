package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.view.View;

/**
 * The ERROR dialog's OK button press event handler.
 */
class NickNameDialogCancelListener implements DialogInterface.OnClickListener {
	/**
	 * Only hides the overlay and closes the dialog; unlike NickNameRetryDialogListener it leaves
	 * the busy state unchanged.
	 */
	final NickNameActivity activity;
	NickNameDialogCancelListener(NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// clear overlay
		this.activity.overlay.setVisibility(View.GONE);
		dialog.cancel();
	}
}
