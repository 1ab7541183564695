/*
 * Each run calls RemoteClimate.refreshTemperature on the running thread and does nothing else.
 */
package com.melneren.econnect.act.remoteclimate;

class RemoteClimatePollTask implements Runnable {
	final RemoteClimate climate;

	RemoteClimatePollTask(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void run() {
		this.climate.refreshTemperature();
	}
}
