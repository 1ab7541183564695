/*
 * Media completion listener that restarts a finished player from position zero, so the clip
 * repeats without end.
 */
package com.melneren.econnect.act.remoteclimate;

import android.media.MediaPlayer;

class RemoteClimateCompletionReplayListener2 implements
		MediaPlayer.OnCompletionListener {
	RemoteClimateCompletionReplayListener2(RemoteClimate climate) {
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		player.seekTo(0);
		player.start();
	}
}
