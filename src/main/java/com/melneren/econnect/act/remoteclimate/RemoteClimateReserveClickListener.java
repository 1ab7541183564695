/*
 * View click listener that routes each click to the climate screen's onClickReserve and ignores
 * which view was clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * ソフトボタン（左）OnClick()
 * 
 * 
 */
class RemoteClimateReserveClickListener implements View.OnClickListener {
	final RemoteClimate climate;

	RemoteClimateReserveClickListener(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void onClick(View view) {
		this.climate.onClickReserve();
	}
}
