// Part of the CYFMonitor stand-in (see CYFMonitor.java): sends nothing, like the rest of the stand-in.
package com.cyberfend.cyfsecurity;

public final class AttemptSender {
    private AttemptSender() {}

    public static void sendAutoAttempt(int attempt) {}
}
