// Part of the CYFMonitor stand-in (see CYFMonitor.java): the SDK's log goes to the Android log.
package com.cyberfend.cyfsecurity;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
