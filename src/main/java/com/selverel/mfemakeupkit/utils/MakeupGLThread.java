/*
 * Runs a GL render thread whose context always shares with one supplied by a static holder common
 * to every instance, and rejects any caller-given share context. Each thread acquires from the
 * holder when its context is created.
 */
package com.selverel.mfemakeupkit.utils;

import android.opengl.EGLContext;

public class MakeupGLThread extends GLRenderThread {
  /* Static holder that supplies the share context to every instance */
  private static final EglContextHolder contextHolder = new EglContextHolder();

  public MakeupGLThread(String tag) { this(tag, false); }

  public MakeupGLThread(String tag, boolean isDebug) {
    super(tag, null, isDebug);
  }

  @Override
  protected void createContext(EGLContext sharedContext) {
    if (sharedContext != null) {
      throw new IllegalArgumentException(
        "cannot create GL context with a user specified " +
        "share context in MFEMakeupGLThread"
      );
    }

    super.createContext(contextHolder.acquire(this));
  }

  @Override
  protected void releaseContext() {
    super.releaseContext();
    // The holder is told only after the parent has released this thread's context.
    contextHolder.release(this);
  }
}
