/*
 * Runnable that calls showBackground on the given RemoteClimate each time it runs.
 */
package com.melneren.econnect.act.remoteclimate;

class RemoteClimateRunner implements Runnable {

	final RemoteClimate climate;

	RemoteClimateRunner(RemoteClimate climate) {
		this.climate = climate;
	}

	public void run() {
		climate.showBackground();
	}
}
