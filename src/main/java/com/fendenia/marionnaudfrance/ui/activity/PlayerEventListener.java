/*
 * Watches the splash video's playback state so SplashActivity can leave the splash screen. When
 * the video ends it rewinds it. When it becomes ready it shows the view after 200 ms and schedules
 * a 2 s fallback. Either path sets the activity's playerReady flag once and calls navigateToMain,
 * which also waits for the app to be ready.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.fendenia.marionnaudfrance.R;

public final class PlayerEventListener implements Player.Listener {
    final SimpleExoPlayer player;
    final SplashActivity activity;

    PlayerEventListener(SimpleExoPlayer player, SplashActivity activity) {
        this.player = player;
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // 4: playback ended
        boolean isPlayerEnded = playbackState == 4;
        if (isPlayerEnded) {
            player.seekTo(0L);
            // The playerReady check stops the end-of-video path and the delayed ready path from
            // both calling navigateToMain; whichever runs first does it.
            if (!activity.playerReady) {
                activity.playerReady = true;
                activity.navigateToMain();
            }
        }
        // 3: ready to play
        if(playbackState == 3) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> ((PlayerView) activity.findViewById(R.id.playerView)).setVisibility(View.VISIBLE), 200);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!activity.playerReady) {
                    activity.playerReady = true;
                    activity.navigateToMain();
                }
            }, 2000);
        }
    }
}
