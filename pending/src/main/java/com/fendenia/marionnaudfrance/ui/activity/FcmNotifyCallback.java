package com.fendenia.marionnaudfrance.ui.activity;

import android.util.Log;

import h.f.a.a.c;
import h.f.a.a.d;

import java.io.IOException;

public final class FcmNotifyCallback implements c.d {

    FcmNotifyCallback() {}

    @Override
    public void c(String response, Object token) {
        Log.d("push", "FCMInstanceNotifyOpening : onComplete " + response + " - " + token);
    }

    @Override
    public void b(IOException exception, Object token) {
        Log.d("push", "FCMInstanceNotifyOpening : onIOException " + exception + " - " + token);
    }

    @Override
    public void a(d responseKO, Object token) {
        Log.d("push", "FCMInstanceNotifyOpening : onNeolaneException " + responseKO + " - " + token);
    }
}
