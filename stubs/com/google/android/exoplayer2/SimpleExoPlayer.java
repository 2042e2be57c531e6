// Stand-in for ExoPlayer's com.google.android.exoplayer2.SimpleExoPlayer (library not served): keeps the state a
// caller drives (media source, playWhenReady, playback state, repeat and wake mode) and tells the listeners when
// it changes; it decodes nothing. Like the player, prepare() reports READY later, on the looper it was made on.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a state machine: a prepared player stays READY until stop or release and never reaches an
 * ended state or a new position, unlike ExoPlayer; repeat and wake modes are stored but change
 * nothing.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private final Runnable becomeReady = new Runnable() {
        @Override
        public void run() {
            if (playbackState == STATE_BUFFERING) {
                setPlaybackState(STATE_READY);
            }
        }
    };
    private ProgressiveMediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private int wakeMode;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ProgressiveMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        handler.removeCallbacks(becomeReady);
        setPlaybackState(STATE_BUFFERING);
        handler.post(becomeReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setWakeMode(int wakeMode) {
        this.wakeMode = wakeMode;
    }

    public void stop() {
        handler.removeCallbacks(becomeReady);
        mediaSource = null;
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacks(becomeReady);
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
