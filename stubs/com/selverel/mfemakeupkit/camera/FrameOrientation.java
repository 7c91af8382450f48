// Stand-in for the make-up SDK's FrameOrientation (SDK not served by any registry): camera frame rotation and mirroring.
package com.selverel.mfemakeupkit.camera;

public enum FrameOrientation {
    ROTATE0_NOFLIP, ROTATE90_NOFLIP, ROTATE180_NOFLIP, ROTATE270_NOFLIP,
    ROTATE0_FLIP, ROTATE90_FLIP, ROTATE180_FLIP, ROTATE270_FLIP
}
