/*
 * Ties the NoMuteVideoView's playback to its drawing surface. Creation stores the holder and opens
 * the video; a size change records the surface size and starts playback only when a player exists,
 * the target state is 3 and the surface matches the video size; destruction clears the holder,
 * hides the controller and releases the player.
 */
package com.melneren.econnect.generic;

import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final NoMuteVideoView videoView;

    VideoSurfaceCallback(NoMuteVideoView view) {
        videoView = view;
    }

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, 
            int w, int h) {
        this.videoView.surfaceWidth = w;
        this.videoView.surfaceHeight = h;
        boolean isValidState = (this.videoView.targetState == 3);
        boolean hasValidSize = (this.videoView.videoWidth == w && 
                this.videoView.videoHeight == h);
        if (this.videoView.mediaPlayer != null 
                && isValidState && hasValidSize) {
            // A nonzero pending position is applied before start, so playback resumes from there.
            if (this.videoView.seekWhenPrepared != 0) {
                this.videoView.seekTo(this.videoView.seekWhenPrepared);
            }
            
            this.videoView.start();
        }
    }

    @Override
	public void surfaceCreated(SurfaceHolder holder) {
        this.videoView.surfaceHolder = holder;
        this.videoView.openVideo();
    }

    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // after we return from this we can't use the surface any more
        this.videoView.surfaceHolder = null;
        if (this.videoView.mediaController != null) {
            this.videoView.mediaController.hide();
        }
        this.videoView.release(true);
    }
}
