// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a preset applied to a product.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupMascaraLayer extends MFEMakeupPresetLayer<MFEMakeupMascaraLayer.Presets> {
    public enum Presets { Custom }

    public MFEMakeupMascaraLayer(Presets preset, Object product) {
        super(preset, product);
    }
}
