/*
 * Forwards each click to RemoteClimateReserveList.onAddBtn with the clicked view, using the list
 * screen given at construction.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class ReserveListAddButtonListener implements View.OnClickListener{
	final RemoteClimateReserveList list;
	
	ReserveListAddButtonListener(RemoteClimateReserveList r){
		list=r;
	}
	
	@Override
	public void onClick(View v) {
		list.onAddBtn(v);
	}
	
}
