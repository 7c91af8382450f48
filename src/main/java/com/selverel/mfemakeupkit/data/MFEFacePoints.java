/*
 * Wraps a native face-landmark record, reached through the handle jniInit returns, and converts
 * between its flat float arrays and MFEPoint or MFEFaceRotation objects. Each getter allocates an
 * array of the size the native side is expected to fill, calls the matching jni method, and builds
 * objects from the result; each setter flattens its input the same way. PointGroup supplies the
 * numeric code and point count for each region, and the handle lives until close, which finalize
 * also calls.
 */
package com.selverel.mfemakeupkit.data;

import com.selverel.mfemakeupkit.utils.MFEFaceRotation;
import com.selverel.mfemakeupkit.utils.MFEPoint;

import java.util.EnumMap;

public class MFEFacePoints {
    /**
     * Native handle from jniInit; 0 marks an instance that has been closed, so close calls
     * jniDestroy at most once per handle.
     */
    private long mNativeState = 0;

    private static native void registerNatives();
    public static void onLibraryLoaded() {
        registerNatives();
    }

    private native long jniInit();
    private native void jniDestroy();

    private native void jniGetFaceBox(float[] box);

    private native void jniGetFaceRotation(float[] points);
    private native void jniSetFaceRotation(float[] points);

    private native boolean jniIsMouthOpen();
    private native void jniSetIsMouthOpen(boolean isMouthOpen);
    private native void jniGetFacePointsForGroup(int pointGroup, float[] points);
    private native void jniSetFacePointsForGroup(int pointGroup, float[] points);

    /**
     * internalCode is the group id passed to the native calls, and pointsNum sets the array sizes,
     * two floats per point; Undefined has 0 points and so always yields an empty array.
     */
    public enum PointGroup {
        Undefined(0, 0),
        LeftEye(1, 4),
        RightEye(2, 4),
        Cheek(3, 4),
        Nose(4, 11),
        OuterMouth(5, 10),
        InnerMouth(6, 8),
        LeftBrow(7, 3),
        RightBrow(8, 3),
        Face(9, 9),
        Forehead(10, 3);
        public final int internalCode;
        public final int pointsNum;

        PointGroup(int internalCode, int pointsNum) {
            this.internalCode = internalCode;
            this.pointsNum = pointsNum;
        }
    }

    public MFEFacePoints() {
        mNativeState = jniInit();
    }

    public void close() {
        if (mNativeState != 0) {
            jniDestroy();
            mNativeState = 0;
        }
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Package-private access to the raw handle, which reads 0 after close.
     */
    long getNativeState() {
        return mNativeState;
    }

    /**
     * The four floats are read as two corner points, with (coords[0], coords[1]) first and
     * (coords[2], coords[3]) second.
     */
    public MFEPoint[] getFaceBox() {
        float[] coords = new float[4];
        jniGetFaceBox(coords);
        MFEPoint[] faceBounds = new MFEPoint[2];
        faceBounds[0] = new MFEPoint(coords[0], coords[1]);
        faceBounds[1] = new MFEPoint(coords[2], coords[3]);
        return faceBounds;
    }

    /**
     * Queries every group in enum order, including Undefined, which maps to an empty array.
     */
    public EnumMap<PointGroup, MFEPoint[]> getFacePoints() {
        EnumMap<PointGroup, MFEPoint[]> facePoints = new EnumMap<>(PointGroup.class);
        for (PointGroup g : PointGroup.values()) {
            facePoints.put(g, getFacePointsForGroup(g));
        }
        return facePoints;
    }

    public MFEPoint[] getFacePointsForGroup(PointGroup pointGroup) {
        if (pointGroup == null) {
            throw new IllegalArgumentException("PointGroup cannot be null for getting face points");
        }
        // Coordinates are interleaved x, y; for example, Nose with 11 points uses 22 floats, and
        // point i is read from indices 2i and 2i+1.
        float[] coords = new float[2*pointGroup.pointsNum];
        jniGetFacePointsForGroup(pointGroup.internalCode, coords);
        MFEPoint[] points = new MFEPoint[pointGroup.pointsNum];
        for (int i = 0; i < points.length; ++i) {
            points[i] = new MFEPoint(coords[2*i], coords[2*i + 1]);
        }
        return points;
    }

    public MFEFaceRotation getFaceRotation() {
        float[] coords = new float[3];
        jniGetFaceRotation(coords);
        return new MFEFaceRotation(coords[0], coords[1], coords[2]);
    }

    public boolean isMouthOpen() {
        return jniIsMouthOpen();
    }

    /**
     * Unlike setFacePointsForGroup, this skips a null map and any group whose array is null or of
     * the wrong length instead of throwing, so only the valid groups are written.
     */
    public void setFacePoints(EnumMap<PointGroup, MFEPoint[]> pointsByPointGroup) {
        if (pointsByPointGroup == null) {
            return;
        }
        for (PointGroup g : pointsByPointGroup.keySet()) {
            if (g == null) continue;
            MFEPoint[] points = pointsByPointGroup.get(g);
            if (points == null || points.length != g.pointsNum) {
                continue;
            }
            setFacePointsForGroup(g, points);
        }
    }

    /**
     * Throws IllegalArgumentException for a null group, or when points is null or its length
     * differs from pointsNum, before anything is sent to native code.
     */
    public void setFacePointsForGroup(PointGroup pointGroup, MFEPoint points[]) {
        if (pointGroup == null) {
            throw new IllegalArgumentException("PointGroup cannot be null for setting face points");
        }
        if (points == null || points.length != pointGroup.pointsNum) {
            throw new IllegalArgumentException("points null or does not have the same length as specified in PointGroup.pointsNum for setting face points");
        }
        float[] coords = new float[2*pointGroup.pointsNum];
        for (int i = 0; i < points.length; ++i) {
            coords[2*i] = points[i].x;
            coords[2*i + 1] = points[i].y;
        }
        jniSetFacePointsForGroup(pointGroup.internalCode, coords);
    }

    /**
     * Packs the rotation as pitch, yaw, roll into the three floats the native setter receives.
     */
    public void setFaceRotation(MFEFaceRotation faceRotation) {
        float[] coords = new float[3];
        coords[0] = faceRotation.pitch;
        coords[1] = faceRotation.yaw;
        coords[2] = faceRotation.roll;
        jniSetFaceRotation(coords);
    }

    public void setIsMouthOpen(boolean isMouthOpen) {
        jniSetIsMouthOpen(isMouthOpen);
    }
}
