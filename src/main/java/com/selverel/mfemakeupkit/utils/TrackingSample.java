/*
 * Pairs one MFETrackingData with a payload of any type in two final public fields.
 */
package com.selverel.mfemakeupkit.utils;

import com.selverel.mfemakeupkit.data.MFETrackingData;

public class TrackingSample {
  final public MFETrackingData trackingData;
  final public Object payload;

  public TrackingSample(MFETrackingData trackingData, Object payload) {
    this.trackingData = trackingData;
    this.payload = payload;
  }
}
