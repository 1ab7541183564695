package com.melneren.econnect.act.certification;

/**
 * State of login screen view.
 */
enum LoginViewState {
	/** initialization */
	INITIAL,
	/** during the authentication processing */
	UPDATING_SHOW,
	/** after completion of authentication processing */
	UPDATING_HIDE,
}
