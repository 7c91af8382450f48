// Stand-in for the make-up SDK's MFEAndroidCameraParameters (SDK not served by any registry): the camera rotation setting.
package com.selverel.mfemakeupkit.camera;

public class MFEAndroidCameraParameters {
    public enum CameraRotation { ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270 }
}
