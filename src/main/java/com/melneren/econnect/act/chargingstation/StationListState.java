/*
 * Enumerates three constants: INITIAL, UPDATING_SHOW and UPDATING_HIDE.
 */
package com.melneren.econnect.act.chargingstation;

enum StationListState {

	
	INITIAL,
	UPDATING_SHOW,
	UPDATING_HIDE

}
