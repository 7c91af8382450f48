package com.fendenia.marionnaudfrance.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import h.d.a.c.a2;
import h.d.a.c.n2;

import app.resources.ids.ViewIds;

public final class PlayerEventListener implements a2.e_2 {
    final n2 player;
    final SplashActivity activity;

    PlayerEventListener(n2 player, SplashActivity activity) {
        this.player = player;
        this.activity = activity;
    }

    @Override
    public void Q(int playbackState) {
        // 4: playback ended
        boolean isPlayerEnded = playbackState == 4;
        if (isPlayerEnded) {
            player.P(0L);
            if (!activity.playerReady) {
                activity.playerReady = true;
                activity.navigateToMain();
            }
        }
        // 3: ready to play
        if(playbackState == 3) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> ((PlayerView) activity.findViewById(ViewIds.playerView)).setVisibility(View.VISIBLE), 200);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!activity.playerReady) {
                    activity.playerReady = true;
                    activity.navigateToMain();
                }
            }, 2000);
        }
    }
}
