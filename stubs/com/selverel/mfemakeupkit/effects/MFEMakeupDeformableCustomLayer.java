// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): a layer kind with no settings of its own.
package com.selverel.mfemakeupkit.effects;

public class MFEMakeupDeformableCustomLayer extends MFEMakeupLayer {
}
