// Part of the CYFMonitor stand-in (see CYFMonitor.java): the SDK's sensor collector (its name is
// the SDK's obfuscated one). It collects nothing.
package com.cyberfend.cyfsecurity;

public final class a {
    private static final a INSTANCE = new a();

    private a() {}

    public static a d() {
        return INSTANCE;
    }

    public void g() {}
}
