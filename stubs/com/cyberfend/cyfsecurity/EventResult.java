// Part of the CYFMonitor stand-in (see CYFMonitor.java): running touch-sensor totals.
package com.cyberfend.cyfsecurity;

public final class EventResult {
    public static long totalTime;
    public static int count;
    public static String eventId = "";
    public static long startTime;
    public static int successes;

    private EventResult() {}
}
