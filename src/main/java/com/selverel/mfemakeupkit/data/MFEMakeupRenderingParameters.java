package com.selverel.mfemakeupkit.data;

/**
 * Makeup simulation rendering parameters.
 */
public class MFEMakeupRenderingParameters {
    /** Whether the debug points should be displayed. */
    public final boolean showDebugPoints;
    /** Whether a face chart effect should be applied to the simulations. */
    public final boolean applyFaceChartEffect;

    /**
     * Leaves the face chart effect off.
     */
    public MFEMakeupRenderingParameters(boolean showDebugPoints) {
        this(showDebugPoints, false);
    }

    public MFEMakeupRenderingParameters(boolean showDebugPoints, boolean applyFaceChartEffect) {
        this.showDebugPoints = showDebugPoints;
        this.applyFaceChartEffect = applyFaceChartEffect;
    }

    @Override
    public MFEMakeupRenderingParameters clone() {
        return new MFEMakeupRenderingParameters(showDebugPoints, applyFaceChartEffect);
    }
}
