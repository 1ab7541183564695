/*
 * On the dialog button press, switches the delete list's tab activity to the reservation list tab,
 * passing null as the second argument.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

class DelConfirmClickListener implements DialogInterface.OnClickListener {

	final RemoteClimateDelList list;

	DelConfirmClickListener(RemoteClimateDelList delList) {
		list = delList;
	}

	public void onClick(DialogInterface dialog, int which) {
		list.tabActivity.setCurrentTab(RemoteClimateTabActivity.reserveListTag, null);
	}
}
