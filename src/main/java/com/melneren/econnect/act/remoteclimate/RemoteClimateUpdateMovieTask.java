/*
 * Runnable that calls updateMovie on the climate screen it was given each time it runs.
 */
package com.melneren.econnect.act.remoteclimate;

class RemoteClimateUpdateMovieTask implements Runnable {
	final RemoteClimate climate;

	RemoteClimateUpdateMovieTask(RemoteClimate climate) {
		this.climate = climate;
	}

	@Override
	public void run() {
		this.climate.updateMovie();
	}
}
