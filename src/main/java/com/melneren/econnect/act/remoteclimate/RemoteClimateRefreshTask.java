/*
 * Runnable whose only action is to call stopMovie on the climate screen it was given.
 */
package com.melneren.econnect.act.remoteclimate;

class RemoteClimateRefreshTask implements Runnable {
	final RemoteClimate climate;

	RemoteClimateRefreshTask(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void run() {
		this.climate.stopMovie();
	}
}
