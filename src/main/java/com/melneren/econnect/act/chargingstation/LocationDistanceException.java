/*
 * Checked exception that StationTabActivity.distanceMeters throws when no start position is set;
 * creating one writes a log line.
 */
package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

public class LocationDistanceException extends Exception {
	
	public LocationDistanceException(StationTabActivity parent){
		
		AppLog.log("EVPHV_UI", StationTabActivity.className + ".LocationDistanceException ----------");
	
	}

}
