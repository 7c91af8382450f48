// Part of the CYFMonitor stand-in (see CYFMonitor.java): the touch sensor's per-event pointer state.
package com.cyberfend.cyfsecurity;

import java.lang.ref.WeakReference;

import app.telemetry.TouchObserver;

public final class PointerState {
    public final WeakReference<TouchObserver> touchObserverRef;
    public String eventString;
    public int pointerCount;
    public int pointerIndex;
    public int toolType;

    public PointerState(TouchObserver observer) {
        touchObserverRef = new WeakReference<>(observer);
    }
}
