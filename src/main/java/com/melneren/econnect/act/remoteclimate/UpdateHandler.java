/*
 * For any message, calls RemoteClimate.updateCabinTemperature with the climate's cabinTemperature,
 * blowerStatusCode and preAcStartTime fields as they are when handled; the message contents are
 * never read.
 */
package com.melneren.econnect.act.remoteclimate;

import android.os.Handler;
import android.os.Message;

/**
 * 車室温度を更新するHandler
 * 
 * 
 */
class UpdateHandler extends Handler {
	final RemoteClimate climate;

	UpdateHandler(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void handleMessage(Message message) {
		this.climate.updateCabinTemperature(
				this.climate.cabinTemperature,
				this.climate.blowerStatusCode, this.climate.preAcStartTime);
	}
}
