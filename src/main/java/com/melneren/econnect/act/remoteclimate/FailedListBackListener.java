package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * Forwards back-button clicks to the failed list's onBackBtn.
 */
class FailedListBackListener implements View.OnClickListener{
	final RemoteClimateFailedList list;
	
	FailedListBackListener(RemoteClimateFailedList r){
		list=r;
	}
	
	@Override
	public void onClick(View v) {
		list.onBackBtn(v);
	}
}
