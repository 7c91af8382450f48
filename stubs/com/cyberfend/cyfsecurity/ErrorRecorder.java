// Part of the CYFMonitor stand-in (see CYFMonitor.java): keeps no error reports.
package com.cyberfend.cyfsecurity;

public final class ErrorRecorder {
    private ErrorRecorder() {}

    public static void recordError(Throwable error) {}
}
