/*
 * Receives progress updates as a float percentage, plus a request to reset.
 */
package com.synetro.progressviews.rotation;

public interface ProgressCallback {
    void setProgress(float percentage);
    void reset();
}
