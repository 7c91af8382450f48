/*
 * Loads native libraries for the device's ABIs, loading c++_shared once before the named library.
 * Libraries come either from the system library path or from an ABI subdirectory of a given
 * folder. Each load tries "name-abi" for every ABI in preference order, then falls back to the
 * plain name, which throws if that is also missing. The ABI list is static state set at class init
 * and replaceable through setAbis or useAbis32 before loading.
 */
package com.selverel.mfemakeupkit.utils;

import android.os.Build;
import android.util.Log;

import java.io.File;

public class NativeLibLoader {
    private static final String TAG = "MFEJNIUtil";

    /**
     * ABI names in preference order, shared by every lookup.
     */
    private static String[] abis;
    static {
        setAbis(null);
    }
    
    /**
     * Set only after c++_shared loads, so a failed attempt is retried on the next load.
     */
    private static boolean loaded = false;

    public static void loadFromDirectory(File soLibDir, String libname) {
        if (soLibDir == null) {
            loadLibrary(libname);
            return;
        }
        File libD = null;
        String abi = null;
        // Picks the first ABI in preference order that has a subdirectory, e.g. arm64-v8a ahead of
        // armeabi-v7a when both are listed and present.
        for (String _abi: abis) {
            File a_libD = new File(soLibDir, _abi);
            boolean exists = a_libD.exists();
            if (exists) {
                libD = a_libD;
                abi = _abi;
                break;
            }
        }
        if (libD == null) {
            throw new RuntimeException("Architecture not supported: " + abi);
        }
        // Both c++_shared and the named library are looked up inside the chosen ABI directory.
        loadCppSharedFrom(libD);
        loadWithAbiSuffix(libD, libname);
    }

    public static void loadLibrary(String name) {
        loadCppShared();
        loadLibraryWithAbi(name);
    }

    public static void setAbis(String[] abis) {
        // Before API 21 the argument is ignored; from API 21 on, null or empty restores
        // SUPPORTED_ABIS.
        if (Build.VERSION.SDK_INT < 21) {
            NativeLibLoader.abis = new String[]{Build.CPU_ABI};
        } else if (abis == null || abis.length == 0) {
            NativeLibLoader.abis = Build.SUPPORTED_ABIS;
        } else {
            NativeLibLoader.abis = abis;
        }
    }

    private static boolean loadCppShared() {
        return loadCppSharedFrom((File) null);
    }

    private static boolean loadCppSharedFrom(File soLibDir) {
        if (loaded) {
            return true;
        }
        // A failure here is only logged, and the callers go on to load the requested library
        // anyway.
        loaded = tryLoad(soLibDir, "c++_shared");
        if (!loaded) {
            Log.e(TAG, "could not load any default c++ libraries");
        }
        return loaded;
    }

    public static void useAbis32() {
        setAbis(Build.VERSION.SDK_INT < 21 ? null : Build.SUPPORTED_32_BIT_ABIS);
    }
    
    private static void loadWithAbiSuffix(File libD, String libname) {
        for (String abi: abis) {
            // For libname "foo" and abi "arm64-v8a" this looks for libfoo-arm64-v8a.so.
            String libNameWithAbi = libname + "-" + abi;
            try {
                File fi = new File(libD, "lib" + libNameWithAbi + ".so");
                System.load(fi.getAbsolutePath());
                return;
            } catch (UnsatisfiedLinkError e) {
                continue;
            }
        }
        // if didn't load with any abi, lets try with no abi (will throw if we can't load it)
        System.load(new File(libD, "lib" + libname + ".so").getAbsolutePath());
    }

    private static void loadLibraryWithAbi(String libname) {
        for (String abi: abis) {
            String libNameWithAbi = libname + "-" + abi;
            try {
                System.loadLibrary(libNameWithAbi);
                return;
            } catch (UnsatisfiedLinkError e) {
                continue;
            }
        }
        // if didn't load with any abi, lets try with no abi (will throw if we can't load it)
        System.loadLibrary(libname);
    }

    private static boolean tryLoad(File soLibDir, String lib) {
        try {
            if (soLibDir == null) {
                loadLibraryWithAbi(lib);
            } else {
                loadWithAbiSuffix(soLibDir, lib);
            }
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
