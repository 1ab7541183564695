package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * Forwards OK-button clicks to the failed list's onOKBtn.
 */
class FailedListOkListener implements View.OnClickListener{
	final RemoteClimateFailedList list;
	
	FailedListOkListener(RemoteClimateFailedList r){
		list=r;
	}

	@Override
	public void onClick(View v) {
		list.onOKBtn(v);		
	}
}
