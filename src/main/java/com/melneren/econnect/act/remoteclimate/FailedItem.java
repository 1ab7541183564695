/*
 * Pairs a reservation with a disabled flag for one failed-list row; the list argument is not kept.
 */
package com.melneren.econnect.act.remoteclimate;

class FailedItem{
	
	boolean disabled;
	ReservationData reservation;

	public FailedItem(RemoteClimateFailedList list, boolean disable,
			ReservationData reserve) {
		disabled=disable;
		reservation=reserve;
	}
}
