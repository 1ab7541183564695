/*
 * Handler that passes search results to the owner's activity. A message with what 0 delivers the
 * List in obj with success true; what 9 reports failure with null; any other code is ignored.
 */
package com.melneren.econnect.act.chargingstation;

import android.os.Handler;
import android.os.Message;

import com.melneren.econnect.generic.AppLog;

import java.util.List;

class StationUpdateHandler extends Handler {

	final GoogleLocalSearch owner;

	StationUpdateHandler(final GoogleLocalSearch owner) {
		
		super();
		this.owner = owner;
	
	}

	@Override
	public void handleMessage(Message localMessage) {

		AppLog.log("EVPHV_UI", GoogleLocalSearch.className
				+ ".handleMessage ---------->>>");

		switch (localMessage.what) {
		
		case 0:
			
			// When the owner has no activity, the result is dropped.
			if (owner.activity != null) {
				owner.activity.onLocalSearched(true, (List) localMessage.obj);
			}
			
			break;
		
		case 9:
			
			if (owner.activity != null) {
				owner.activity.onLocalSearched(false, null);
			}
			
			break;
			
		}

		AppLog.log("EVPHV_UI", GoogleLocalSearch.className
				+ ".handleMessage <<<----------");

	}
	
}
