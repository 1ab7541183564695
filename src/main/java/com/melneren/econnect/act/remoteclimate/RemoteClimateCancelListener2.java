/*
 * Dialog button listener that hides the main screen's overlay, stores false under the climate
 * screen's alert flag key in the app preferences, and closes the dialog.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.EvUtils;

/**
 * ダイアログボタンリスナー
 *
 */
class RemoteClimateCancelListener2 implements DialogInterface.OnClickListener {
	final RemoteClimate climate;

	RemoteClimateCancelListener2(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Main) this.climate.tabActivity.getParent()).setOverlayVisible(false);

		SharedPreferences preferences = EvUtils
				.getAppPreferences(this.climate);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(this.climate.alertFlagKey, false);
		// commit writes synchronously, so the flag is saved before the dialog is cancelled.
		editor.commit();
		dialog.cancel();
	}
}
