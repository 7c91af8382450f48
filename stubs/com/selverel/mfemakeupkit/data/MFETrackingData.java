// Stand-in for the make-up SDK's MFETrackingData (SDK not served by any registry; its face tracker is native): carries no tracking result.
package com.selverel.mfemakeupkit.data;

public class MFETrackingData {
}
