/*
 * On the dialog button press, hides the overlay on the parent Main, resets playback, re-enables
 * the on/off and reserve buttons, relabels the first from message CTL03013, shows the integration
 * view, then starts preAirUpdate reporting to remoteDataListener.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;
import android.view.View;

import com.melneren.econnect.act.Main;

class PreAirUpdateClickListener implements DialogInterface.OnClickListener {

	final RemoteClimate climate;

	PreAirUpdateClickListener(RemoteClimate climate) {
		this.climate = climate;
	}

	public void onClick(DialogInterface dialog, int which) {
		((Main) climate.tabActivity.getParent()).setOverlayVisible(false);
		climate.resetPlayback();
		climate.turnOnOffButton.setEnabled(true);
		climate.reserveButton.setEnabled(true);
		climate.setButtonLabel(climate.turnOnOffButton, climate.getMessageText("CTL03013"));
		climate.integrationView.setVisibility(View.VISIBLE);
		climate.remoteDataManager.preAirUpdate(climate.remoteDataListener);
	}
}
