// Stand-in for the make-up SDK's GLRenderThread (SDK not served by any registry): a named render thread; creates no GL context.
package com.selverel.mfemakeupkit.utils;

import android.opengl.EGLContext;

public class GLRenderThread extends Thread {
    protected final boolean isDebug;

    public GLRenderThread(String tag, EGLContext sharedContext, boolean isDebug) {
        super(tag);
        this.isDebug = isDebug;
    }

    protected void createContext(EGLContext sharedContext) {
    }

    protected void releaseContext() {
    }
}
