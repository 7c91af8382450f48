// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a preset applied to a product.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupBlushLayer extends MFEMakeupLayer {
    public enum Presets { Custom }

    private final Presets preset;
    private final Object product;

    public MFEMakeupBlushLayer(Presets preset, Object product) {
        this.preset = preset;
        this.product = product;
    }

    public Presets getPreset() {
        return preset;
    }

    public Object getProduct() {
        return product;
    }
}
