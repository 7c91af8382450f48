/*
 * Measures time from a start point taken from SystemClock.elapsedRealtime, which keeps counting in
 * deep sleep, and logs it as seconds, frames per second or milliseconds at debug level.
 */
package com.selverel.mfemakeupkit.utils;

import android.os.SystemClock;
import android.util.Log;

public class Timer {
  static final String TAG = "u";
  private long startTime;

  public Timer() {
    reset();
  }

  public double getSeconds() {
    return ((double) elapsedMillis()) / 1000.0;
  }

  public double getFps() {
    // Reciprocal of elapsed seconds: 0.04 s gives 25 fps; zero elapsed gives Infinity, since this
    // is double division.
    return 1.0 / getSeconds();
  }

  public void setDeadline(double deadlineSeconds) {
    long deadlineMillis = Math.round(deadlineSeconds * 1e3);
    // Puts the start point in the future, so a 1.5 s deadline reads -1500 ms at first and reaches
    // zero when it passes.
    startTime = SystemClock.elapsedRealtime() + deadlineMillis;
  }
  public void logSeconds(String msg) {
    logSecondsWithTag(TAG, msg);
  }
  public void logSecondsWithTag(String tag, String msg) {
    Log.d(tag, msg + ": " + getSeconds() + " s");
  }

  public void logFps(String msg) {
    logFpsWithTag(TAG, msg);
  }
  public void logFpsWithTag(String tag, String msg) {
    Log.d(tag, msg + ": " + getFps() + " fps");
  }

  public void reset() { startTime = SystemClock.elapsedRealtime(); }

  public void logElapsedMs(String msg) { logElapsedMsWithTag("Timer", msg); }

  public void logElapsedMsWithTag(String tag, String msg) {
    Log.d(tag, msg + ": " + elapsedMillis() + " ms");
  }

  public long elapsedMillis() {
    return SystemClock.elapsedRealtime() - startTime;
  }
}
