/*
 * Forwards each click to RemoteClimateReserveList.onBackBtn with the clicked view, using the list
 * screen given at construction.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class ReserveListBackButtonListener implements View.OnClickListener{
	final RemoteClimateReserveList list;
	
	ReserveListBackButtonListener(RemoteClimateReserveList r){
		list=r;
	}
	
	@Override
	public void onClick(View v) {
		list.onBackBtn(v);
	}
	
}
