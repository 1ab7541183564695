package com.melneren.econnect.act.certification;

/**
 * onUpdateError acts only in the two UPDATING states; other states ignore errors.
 */
enum UserAgreementProcState {
	/** initialization */
	INITIAL,
	/** Subscribe update */
	UPDATING_SUBSCRIBE,
	/** CAN-BT activation update */
	UPDATING_CANBT_ACTIVATION,
	/** procedure finished */
	FINISHED,
}
