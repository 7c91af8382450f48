// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a layer that applies a preset to a product.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupPresetLayer<P extends Enum<P>> extends MFEMakeupLayer {
    private final P preset;
    private final Object product;

    protected MFEMakeupPresetLayer(P preset, Object product) {
        this.preset = preset;
        this.product = product;
    }

    public P getPreset() {
        return preset;
    }

    public Object getProduct() {
        return product;
    }
}
