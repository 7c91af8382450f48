// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a preset applied to a product.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupEyeLinerLayer extends MFEMakeupPresetLayer<MFEMakeupEyeLinerLayer.Presets> {
    public enum Presets { Custom }

    public MFEMakeupEyeLinerLayer(Presets preset, Object product) {
        super(preset, product);
    }
}
