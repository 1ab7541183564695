/*
 * Each run calls RemoteClimate.hideBackground on the running thread and does nothing else.
 */
package com.melneren.econnect.act.remoteclimate;

class RemoteClimateBlowerMovieTask implements Runnable {
	final RemoteClimate climate;

	RemoteClimateBlowerMovieTask(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void run() {
		this.climate.hideBackground();
	}
}
