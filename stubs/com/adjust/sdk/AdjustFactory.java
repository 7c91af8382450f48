// Stand-in for the Adjust SDK (not served by any registry): remembers whether request signing was switched on (nothing is signed or sent).
package com.adjust.sdk;

public final class AdjustFactory {
    private static volatile boolean signingEnabled;

    private AdjustFactory() {}

    public static void enableSigning() { signingEnabled = true; }

    public static boolean isSigningEnabled() { return signingEnabled; }
}
