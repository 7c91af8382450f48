/*
 * Static helpers for the android.hardware.Camera API. findCameraId picks the first camera with the
 * wanted facing, and getOrientation uses it to turn sensor orientation, screen rotation and an
 * extra CameraRotation into a FrameOrientation. orientationMatrix then turns that FrameOrientation
 * into a mirror-then-rotate Matrix. getOptimalPreviewSize separately scores the supported preview
 * sizes against a requested size, and no state is kept between calls.
 */
package com.selverel.mfemakeupkit.camera;

import android.graphics.Matrix;
import android.hardware.Camera;

import java.util.List;

public class CameraUtils {
    /**
     * A null orientation is treated as ROTATE0_NOFLIP, so the result is then the identity matrix.
     */
    public static Matrix orientationMatrix(FrameOrientation orientation) {
        if (orientation == null)
            orientation = FrameOrientation.ROTATE0_NOFLIP;

        Matrix mat = new Matrix();

        switch (orientation) {
            // Each FLIP case deliberately falls through to its NOFLIP case, so the horizontal
            // mirror is applied first and the rotation second; for example, ROTATE90_FLIP gives
            // scale(-1, 1) followed by a -90 degree rotation.
            case ROTATE0_FLIP: mat.postScale(-1.f, 1.f);
            case ROTATE0_NOFLIP:
                break;

            case ROTATE90_FLIP: mat.postScale(-1.f, 1.f);
            case ROTATE90_NOFLIP:
                mat.postRotate(-90);
                break;

            case ROTATE180_FLIP: mat.postScale(-1.f, 1.f);
            case ROTATE180_NOFLIP:
                mat.postRotate(-180);
                break;

            case ROTATE270_FLIP: mat.postScale(-1.f, 1.f);
            case ROTATE270_NOFLIP:
                mat.postRotate(-270);
                break;

            default:
                break;
        }

        return mat;
    }

    /**
     * Returns the supported preview size with the lowest score, or null when parameters is null,
     * the size list is null, or every size is filtered out. For 1280x720, a 1920x1080 candidate
     * scores 0 + 0.5 + 0.5 = 1.0, while 1280x960 scores 0.25 + 0 + 0.333 = 0.583 and so wins.
     */
    public static Camera.Size getOptimalPreviewSize(int width, int height, Camera.Parameters parameters) {
        boolean noSize = (width <= 0 || height <= 0);

        // Math.max keeps a zero height from dividing by zero; when noSize is true, the ratio and
        // difference terms are computed but not used in the score.
        double targetRatio = (double) width / Math.max(1, height);

        Camera.Size optimalSize = null;
        double scoreBest = Double.MAX_VALUE;

        if (parameters != null) {
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size pSize : sizes) {
                    if (pSize == null || pSize.width <= 0 || pSize.height <= 0) {
                        continue;
                    }

                    double curRatio = (double) (pSize.width) / pSize.height;
                    double diffR = Math.abs(curRatio - targetRatio) / targetRatio;
                    double diffW = Math.abs((pSize.width - width) / (double) (width));
                    double diffH = Math.abs((double) (pSize.height - height) / (double) (height));
                    // Without a target size, larger preview sizes get a lower score
                    double score = noSize ? 1.0 / (pSize.width * pSize.height) : (diffR + diffW + diffH);

                    // Sizes whose sides are not multiples of 4 are dropped only after scoring, so
                    // they can never become the result.
                    if (pSize.width % 4 != 0 || pSize.height % 4 != 0) {
                        continue;
                    }

                    // The strict comparison keeps the earliest of equally scored sizes, in the
                    // order of the supported-size list.
                    if (score < scoreBest) {
                        optimalSize = pSize;
                        scoreBest = score;
                    }
                }
            }
        }

        return optimalSize;
    }

    /**
     * The defaults are used when no camera has the wanted facing or any camera query throws:
     * ROTATE270_FLIP for the front camera and ROTATE0_NOFLIP for the back camera.
     */
    public static FrameOrientation getOrientation(boolean usingFrontCamera, int screenRotation, MFEAndroidCameraParameters.CameraRotation rotation) {
        FrameOrientation defaultValue = usingFrontCamera ? FrameOrientation.ROTATE270_FLIP : FrameOrientation.ROTATE0_NOFLIP;
        FrameOrientation res;

        if (rotation == null) {
            rotation = MFEAndroidCameraParameters.CameraRotation.ROTATE_0;
        }

        try {
            Integer cameraId = findCameraId(usingFrontCamera);
            if (cameraId == null) {
                return defaultValue;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int frameRotation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The front camera adds the screen rotation to the sensor orientation, and the
                // back camera subtracts the sensor orientation. For example, a back sensor at 90
                // with screen 0 gives 270, which maps to ROTATE270_NOFLIP.
                frameRotation = (info.orientation + screenRotation) % 360;
            } else {
                frameRotation = (360 - info.orientation + screenRotation) % 360;
            }

            switch (rotation) {
                case ROTATE_90: {
                    frameRotation = (frameRotation + 90) % 360;
                    break;
                }
                case ROTATE_180: {
                    frameRotation = (frameRotation + 180) % 360;
                    break;
                }
                case ROTATE_270: {
                    frameRotation = (frameRotation + 270) % 360;
                    break;
                }
                case ROTATE_0:
                default:
                    break;
            }

            // Only exactly 0, 90, 180 or 270 match a case. Any other value, such as a
            // screenRotation that is not a multiple of 90 or a negative sum kept by Java's %,
            // falls to the default, and front-camera results are always flipped.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                switch (frameRotation) {
                    case 180:
                        res = FrameOrientation.ROTATE180_FLIP;
                        break;
                    case 90:
                        res = FrameOrientation.ROTATE90_FLIP;
                        break;
                    case 0:
                        res = FrameOrientation.ROTATE0_FLIP;
                        break;
                    case 270:
                    default:
                        res = FrameOrientation.ROTATE270_FLIP;
                        break;
                }
            } else {
                switch (frameRotation) {
                    case 180:
                        res = FrameOrientation.ROTATE180_NOFLIP;
                        break;
                    case 270:
                        res = FrameOrientation.ROTATE270_NOFLIP;
                        break;
                    case 90:
                        res = FrameOrientation.ROTATE90_NOFLIP;
                        break;
                    case 0:
                    default:
                        res = FrameOrientation.ROTATE0_NOFLIP;
                        break;
                }
            }
        }
        catch (Exception e) {
            res = defaultValue;
        }

        return res;
    }

    /**
     * Reuses one CameraInfo for every index and returns the first matching index, or null if no
     * camera has the requested facing.
     */
    public static Integer findCameraId(boolean needFront) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == (needFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                return i;
            }
        }

        return null;
    }
}
