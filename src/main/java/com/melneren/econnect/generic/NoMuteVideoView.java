/*
 * Plays one video URI on this view's own surface through a MediaPlayer that openVideo creates and
 * release frees. setVideoPath stores the URI and calls openVideo, which returns at once while
 * surfaceHolder is null, so playback can begin only once the surface exists. currentState follows
 * the player, while targetState records what the caller last asked for. That is how a start or
 * seek made during preparation gets applied in onPrepared. Error, info and buffering events go to
 * separate forwarder objects.
 */
package com.melneren.econnect.generic;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

/**
 * A video view on a SurfaceView that plays without asking for audio focus, so other sound is not
 * muted or paused while it plays. States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 playback completed.
 */
public class NoMuteVideoView extends SurfaceView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {
    String tag = "NoMuteVideoView";

    private Uri uri;
    int currentState = 0;
    int targetState = 0;
    int bufferPercentage;
    /**
     * Seek position in milliseconds that waits for preparation. 0 means none, so a seek to 0
     * before preparation is not replayed, and setVideoPath clears any pending one.
     */
    int seekWhenPrepared;
    /**
     * videoWidth and videoHeight come from the player and surfaceWidth and surfaceHeight from the
     * surface; onPrepared compares the two pairs before starting.
     */
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;

    MediaPlayer mediaPlayer = null;
    SurfaceHolder surfaceHolder = null;
    MediaController mediaController;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public NoMuteVideoView(Context context) {
        super(context);
        getHolder().addCallback(new VideoSurfaceCallback(this));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    void openVideo() {
        // The surface may not exist yet; surfaceCreated calls this again.
        if (uri == null || surfaceHolder == null) {
            return;
        }
        // Passing false keeps targetState, so a start requested before the video reopens still
        // applies after preparation.
        release(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(new VideoErrorForwarder(this));
            mediaPlayer.setOnInfoListener(new VideoInfoForwarder(this));
            mediaPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
            bufferPercentage = 0;
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // State 1 holds until onPrepared, since prepareAsync returns before the player is
            // ready.
            currentState = 1;
        } catch (Exception ex) {
            Log.w(tag, "Unable to open content: " + uri, ex);
            // Both states become -1, so isInPlaybackState fails and start, pause and seekTo only
            // record requests. The listener may get a null player if the MediaPlayer itself could
            // not be created.
            currentState = -1;
            targetState = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // reset comes before release. With no player, neither state changes.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (clearTargetState) {
                targetState = 0;
            }
        }
    }

    private boolean isInPlaybackState() {
        // True only for states 2 to 5 with a player present.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        // targetState is set even when the player is not ready, which is how an early start takes
        // effect in onPrepared.
        targetState = 3;
    }

    public void pause() {
        // Also checks isPlaying, so pausing a prepared but stopped player leaves currentState as
        // it is while targetState still becomes 4.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        currentState = 2;
        if (preparedListener != null) {
            preparedListener.onPrepared(mediaPlayer);
        }
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (seekWhenPrepared != 0) {
            // Replays the pending seek; seekTo now sees state 2 and clears it.
            seekTo(seekWhenPrepared);
        }
        // With a video size, playback starts in surfaceChanged once the surface has that size.
        if (videoWidth != 0 && videoHeight != 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
            if (surfaceWidth == videoWidth && surfaceHeight == videoHeight && targetState == 3) {
                start();
            }
        } else if (targetState == 3) {
            start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        currentState = 5;
        // Setting targetState to 5 too means no stored start request remains after playback ends.
        targetState = 5;
        if (mediaController != null) {
            mediaController.hide();
        }
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }
}
