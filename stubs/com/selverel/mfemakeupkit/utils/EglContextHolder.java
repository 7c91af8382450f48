// Stand-in for the make-up SDK's EglContextHolder (SDK not served by any registry): hands out the shared EGL context, of which there is none
// without the SDK's GL setup, and counts its users.
package com.selverel.mfemakeupkit.utils;

import android.opengl.EGLContext;

import java.util.HashSet;
import java.util.Set;

public class EglContextHolder {
    private final Set<Object> users = new HashSet<>();

    public synchronized EGLContext acquire(Object user) {
        users.add(user);
        return null;
    }

    public synchronized void release(Object user) {
        users.remove(user);
    }
}
