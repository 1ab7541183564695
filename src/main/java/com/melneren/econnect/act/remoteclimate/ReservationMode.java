/*
 * Screen modes: adding or editing a one-time or a repeating reservation.
 */
package com.melneren.econnect.act.remoteclimate;

enum ReservationMode {
	ADD_ONETIME, ADD_REPEAT, EDIT_ONETIME, EDIT_REPEAT;
}
