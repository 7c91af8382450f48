// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a lip layer with its preset style.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupLipLayer extends MFEMakeupLayer {
    public enum Presets { Default }

    public Presets presetStyle = Presets.Default;
}
