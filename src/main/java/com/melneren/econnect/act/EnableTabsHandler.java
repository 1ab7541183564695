/*
 * Handler that re-enables Main's tab buttons on any message it receives; Main posts one 10 ms
 * after each tab switch.
 */
package com.melneren.econnect.act;

import android.os.Handler;
import android.os.Message;

class EnableTabsHandler extends Handler {
	final Main mainActivity;

	EnableTabsHandler(Main activity) {
		mainActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		mainActivity.setTabsEnabled(true);
	}
}
