/*
 * Forwards clicks on the view it is attached to to NickNameActivity.onReg, passing the clicked
 * view along.
 */
package com.melneren.econnect.act.setting;

import android.view.View;

class NickNameRegClickListener implements android.view.View.OnClickListener{
	final NickNameActivity activity;

	NickNameRegClickListener( NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onReg( v );
	}
}
