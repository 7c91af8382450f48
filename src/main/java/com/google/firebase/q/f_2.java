package com.google.firebase.q;

/**
 * Reads the runtime version string.
 */
public final class f_2 {

  public static String a() {
    // Returns null instead of failing when the version class cannot be loaded.
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      // The class holding the version is not available at runtime
      return null;
    }
  }
}
