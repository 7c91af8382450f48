// Part of the CYFMonitor stand-in (see CYFMonitor.java).
package com.cyberfend.cyfsecurity;

public final class SessionState {
    public static boolean stopRequested;

    private SessionState() {}
}
