package com.melneren.econnect.act.remoteclimate;

/**
 * The screen a tab was opened from, stored under "_FROM_ACTIVITY_" in the tab params.
 */
enum ActivityOrigin {
	FROM_ADD_BUTTON, FROM_ADD_RESERVATION, FROM_FAILED;
}
