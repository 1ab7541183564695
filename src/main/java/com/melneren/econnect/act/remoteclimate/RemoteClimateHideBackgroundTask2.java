package com.melneren.econnect.act.remoteclimate;

class RemoteClimateHideBackgroundTask2 implements Runnable {
	final RemoteClimate climate;

	RemoteClimateHideBackgroundTask2(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void run() {
		// Behaves the same as RemoteClimateHideBackgroundTask; both only call hideBackground.
		this.climate.hideBackground();
	}
}
