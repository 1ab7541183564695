package com.melneren.econnect.act.setting;

/**
 * State of the Setting screen.
 */
enum SettingState {
	/** initialization */
	INITIAL,
	/** in authentication process (before unsubscribe) */
	UPDATING_AUTHENTICATION,
	/** in unsubscribe process */
	UPDATING_UNSCRIBE,
	/** in getting initialization data */
	UPDATING_INITIALIZATION_DATA,
	/** in getting support address */
	UPDATING_SUPPORT_ADDRESS,
	/** completed */
	FINISHED,
}
