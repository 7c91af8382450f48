/*
 * Groups the per-preview camera fields (surface texture, frame timestamp, render target, texture
 * ids, frame listener, rotation) into PreviewState, alongside static hooks for checking frame
 * readiness, releasing, resetting and initializing with a Context.
 */
package com.selverel.mfemakeupkit.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;

class CameraHelper {
    static class PreviewState {
        SurfaceTexture surfaceTexture;
        Long timestamp;
        CameraFrame.RenderTarget frame;
        Boolean ready;
        int[] textureIds;
        String tag = "";
        SurfaceTexture.OnFrameAvailableListener frameListener;
        MFEAndroidCameraParameters.CameraRotation rotation;
    }

    private static final Object lock = new Object();

    static boolean isFrameReady(PreviewState state) {
        return false;
    }

    static void release() {
    }

    static void resetState() {
    }

    static void initialize(Context context) {
    }
}
