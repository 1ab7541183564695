package com.melneren.econnect.act.certification;

/**
 * State of authentication process.
 */
enum AuthenticationState {
	/** initialization */
	INITIAL,
	/** in authentication process */
	UPDATING_AUTHENTICATION,
	/** in authentication process(authentication error) */
	UPDATING_AUTHENTICATION_ERROR,
	/** in getting initialization data */
	UPDATING_INITIALIZATION_DATA,
	/** in getting initialization data(error) */
	UPDATING_INITIALIZATION_DATA_ERROR,
	/** completed or canceled the authentication process */
	FINISHED,
}
