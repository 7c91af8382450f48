// Stand-in for the make-up SDK's CameraFrame (SDK not served by any registry): a camera frame's render target.
package com.selverel.mfemakeupkit.camera;

public class CameraFrame {
    public static class RenderTarget {
    }
}
