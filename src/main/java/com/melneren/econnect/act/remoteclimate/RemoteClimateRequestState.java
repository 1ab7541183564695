/*
 * Two states: REQUESTING while a request runs, NOMAL otherwise.
 */
package com.melneren.econnect.act.remoteclimate;

enum RemoteClimateRequestState {
	REQUESTING, NOMAL;
}
