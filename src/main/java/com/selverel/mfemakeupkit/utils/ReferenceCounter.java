package com.selverel.mfemakeupkit.utils;

/**
 * Thread-safe reference counter.
 */
class ReferenceCounter {
  private long count = 0;
  private final Object lock = new Object();

  /**
   * Increment the reference count.
   */
  void retain() {
    synchronized (lock) {
      ++count;
    }
  }

  /**
   * Decrement the reference count.
   * @return True if the new count is equal to 0.
   */
  boolean release() {
    synchronized (lock) {
      // Releasing with no outstanding retain throws instead of letting the count go negative.
      if (count <= 0) {
        throw new IllegalStateException(
          "Reference count decrement more than it should"
        );
      }
      count = Math.max(0, count - 1);
      return (count <= 0);
    }
  }
}
