/*
 * Single callback that FormLayout calls once its last row is inflated and visibility has been
 * reloaded.
 */
package com.gartetra.common.form.listener;

public interface OnInflateLayoutCompleted {

    void completed();

}
