/*
 * Add, edit and delete requests, each for one-time or repeating reservations.
 */
package com.melneren.econnect.act.remoteclimate;

enum RemoteClimateRequestType {
	REQUEST_ADD_ONETIME, REQUEST_ADD_REPEAT, REQUEST_EDIT_ONETIME, REQUEST_EDIT_REPEAT, REQUEST_DEL_ONETIME, REQUEST_DEL_REPEAT;
}
