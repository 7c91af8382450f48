// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): one shade, as the layer it renders with and its lip-plumping amount.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupShadeInfo {
    private final MFEMakeupLayer makeupLayer;
    private final float lipPlumping;

    public MFEMakeupShadeInfo(MFEMakeupLayer makeupLayer, float lipPlumping) {
        this.makeupLayer = makeupLayer;
        this.lipPlumping = lipPlumping;
    }

    public MFEMakeupLayer getMakeupLayer() {
        return makeupLayer;
    }

    public float getLipPlumping() {
        return lipPlumping;
    }
}
