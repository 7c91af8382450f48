// Stand-in for the ExoPlayer 2 SDK (not served by any registry): plays nothing; once prepared it reports STATE_READY and, with playWhenReady set, STATE_ENDED, on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    public static final class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }

        public SimpleExoPlayer build() { return new SimpleExoPlayer(context); }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private float volume = 1f;

    protected SimpleExoPlayer(Context context) {}

    @Override public void addListener(Listener listener) { listeners.add(listener); }

    @Override public void removeListener(Listener listener) { listeners.remove(listener); }

    @Override public void setMediaItem(MediaItem item) { mediaItem = item; }

    public MediaItem getCurrentMediaItem() { return mediaItem; }

    public void setVolume(float volume) { this.volume = volume; }

    public float getVolume() { return volume; }

    @Override public void prepare() {
        if (released || prepared) return;
        prepared = true;
        mainHandler.post(() -> report(STATE_READY));
        if (playWhenReady) postEnd();
    }

    @Override public void setPlayWhenReady(boolean play) {
        boolean start = play && !playWhenReady && prepared;
        playWhenReady = play;
        if (start) postEnd();
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }

    private void postEnd() { mainHandler.post(() -> { if (playbackState == STATE_READY) report(STATE_ENDED); }); }

    private void report(int state) {
        if (released || !prepared || playbackState == state) return;
        playbackState = state;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackStateChanged(state);
        }
    }

    @Override public int getPlaybackState() { return playbackState; }

    @Override public void seekTo(long positionMs) { this.positionMs = positionMs; }

    /**
     * Only the last seekTo value comes back here, unlike ExoPlayer, whose position advances while
     * playback runs.
     */
    public long getCurrentPosition() { return positionMs; }

    /**
     * Unlike ExoPlayer, which reports the move to STATE_IDLE to its listeners, this stub changes
     * the state without calling onPlaybackStateChanged.
     */
    @Override public void stop() {
        prepared = false;
        playbackState = STATE_IDLE;
    }

    @Override public void release() {
        stop();
        released = true;
        listeners.clear();
    }
}
