// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a look is the set of layers per face area.
package com.selverel.mfemakeupkit.effects;

import java.util.ArrayList;
import java.util.List;

public class MFEMakeupLook {
    public final List<MFEMakeupLipLayer> lipLayers = new ArrayList<>();
    public final List<MFEMakeupLayer> blushLayers = new ArrayList<>();
    public final List<MFEMakeupLayer> eyeShadowLayers = new ArrayList<>();
    public final List<MFEMakeupLayer> eyeLinerLayers = new ArrayList<>();
    public final List<MFEMakeupLayer> mascaraLayers = new ArrayList<>();
    public BrowLayer browLayer;
    public MFEMakeupLayer concealerLayer;
    public MFEMakeupLayer foundationLayer;
    public MFEMakeupLayer cushionLayer;
    public MFEMakeupLayer settingSprayLayer;
    public MFEMakeupLayer lipLinerLayer;
    public float lipVolume;
}
