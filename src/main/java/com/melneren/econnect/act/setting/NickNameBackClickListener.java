/*
 * Forwards clicks on the view it is attached to to NickNameActivity.onBackBtn, passing the clicked
 * view along unchanged.
 */
package com.melneren.econnect.act.setting;

import android.view.View;

class NickNameBackClickListener implements android.view.View.OnClickListener{
	final NickNameActivity activity;

	NickNameBackClickListener( NickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onBackBtn( v );
	}
}
