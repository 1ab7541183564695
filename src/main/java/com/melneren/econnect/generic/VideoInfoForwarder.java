/*
 * Passes each MediaPlayer info event to the NoMuteVideoView's onInfoListener when one is set, and
 * always reports the event as handled.
 */
package com.melneren.econnect.generic;

import android.media.MediaPlayer;

class VideoInfoForwarder implements MediaPlayer.OnInfoListener {
    final NoMuteVideoView videoView;

    VideoInfoForwarder(NoMuteVideoView view) {
        videoView = view;
    }

    @Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (this.videoView.onInfoListener != null) {
            this.videoView.onInfoListener.onInfo(mp, what, extra);
        }
        return true;
    }
}
