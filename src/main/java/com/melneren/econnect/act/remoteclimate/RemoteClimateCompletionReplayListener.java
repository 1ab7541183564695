/*
 * Media completion listener that loops playback by rewinding the finished player to the start and
 * playing it again.
 */
package com.melneren.econnect.act.remoteclimate;

import android.media.MediaPlayer;

/**
 * 再生完了リスナ
 * 
 * 
 */
class RemoteClimateCompletionReplayListener implements
		MediaPlayer.OnCompletionListener {
	RemoteClimateCompletionReplayListener(RemoteClimate climate) {
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		player.seekTo(0);
		player.start();
	}
}
