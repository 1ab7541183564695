package com.melneren.econnect.act.certification;

/**
 * State of user agreement view.
 *
 */
enum UserAgreementViewState {
	/**
	 * initialization
	 */
	INITIAL,
	/**
	 * during the authentication processing
	 */
	UPDATING_SHOW,
	/**
	 * after completion of authentication processing
	 */
	UPDATING_HIDE,
}
