// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a preset applied to a product.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupEyeshadowLayer extends MFEMakeupPresetLayer<MFEMakeupEyeshadowLayer.Presets> {
    public enum Presets { Custom }

    public MFEMakeupEyeshadowLayer(Presets preset, Object product) {
        super(preset, product);
    }
}
