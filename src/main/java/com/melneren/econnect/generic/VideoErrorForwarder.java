/*
 * On a MediaPlayer error, logs both codes under the view's tag, sets the NoMuteVideoView's current
 * and target states to -1, hides its controller if present, and forwards the error to the view's
 * errorListener if one is set.
 */
package com.melneren.econnect.generic;

import android.media.MediaPlayer;
import android.util.Log;

class VideoErrorForwarder implements MediaPlayer.OnErrorListener {
    final NoMuteVideoView videoView;

    VideoErrorForwarder(NoMuteVideoView view) {
        videoView = view;
    }

    @Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.d(this.videoView.tag, "Error: "
                + framework_err + "," + impl_err);
        this.videoView.currentState = -1;
        this.videoView.targetState = -1;
        if (this.videoView.mediaController != null){
        	this.videoView.mediaController.hide();
        }

        /* If an error handler has been supplied, notify it. */
        if (this.videoView.errorListener != null) {
            // The listener's return value does not change what this method returns.
            if (this.videoView.errorListener.onError(this.videoView.mediaPlayer, 
                    framework_err, impl_err)) {
            }
        }
        
        // Returning true tells MediaPlayer the error is handled, so its completion listener is not
        // called.
        return true;
    }
}
