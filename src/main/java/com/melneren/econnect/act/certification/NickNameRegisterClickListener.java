/*
 * Forwards a view click to the owning NickNameActivity's onReg, passing the clicked view along.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class NickNameRegisterClickListener implements View.OnClickListener {
	final NickNameActivity activity;
	NickNameRegisterClickListener(NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onReg(v);
	}
}
