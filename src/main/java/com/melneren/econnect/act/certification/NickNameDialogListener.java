package com.melneren.econnect.act.certification;

import android.content.DialogInterface;
import android.view.View;

/**
 * The OK button press dialog event handler.
 * Clear Overray layer, and call the validateNickName().
 */
class NickNameDialogListener implements DialogInterface.OnClickListener {
	/**
	 * The overlay is hidden first, then validateNickName runs on the same tap.
	 */
	final NickNameActivity activity;
	NickNameDialogListener(NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// clear overlay
		this.activity.overlay.setVisibility(View.GONE);
		this.activity.validateNickName();
	}
}
