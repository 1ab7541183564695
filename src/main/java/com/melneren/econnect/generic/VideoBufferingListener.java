/*
 * Stores each buffering percentage the MediaPlayer reports in the owning NoMuteVideoView's
 * bufferPercentage field, replacing the previous value.
 */
package com.melneren.econnect.generic;

import android.media.MediaPlayer;

class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final NoMuteVideoView videoView;

    VideoBufferingListener(NoMuteVideoView view) {
        videoView = view;
    }

    @Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.videoView.bufferPercentage = percent;
    }
}
