/*
 * View click listener that routes each click to the climate screen's onClickTurnOnOff and ignores
 * which view was clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * ソフトボタン（右）OnClick()
 * 
 * 
 */
class RemoteClimateTurnOnOffClickListener implements View.OnClickListener {
	final RemoteClimate climate;

	RemoteClimateTurnOnOffClickListener(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void onClick(View view) {
		this.climate.onClickTurnOnOff();
	}
}
