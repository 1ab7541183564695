/*
 * Enumerates five constants: INITIAL, plus UPDATING and SEARCH, each with SHOW and HIDE variants.
 */
package com.melneren.econnect.act.chargingstation;

enum StationMapState {
	
	INITIAL,
	UPDATING_SHOW,
	UPDATING_HIDE,
	SEARCH_SHOW,
	SEARCH_HIDE
	
}
