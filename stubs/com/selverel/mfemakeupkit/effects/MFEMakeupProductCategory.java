// Stand-in for the make-up SDK's effects API (com.selverel.mfemakeupkit.effects, not served by any registry): the SDK's product categories.
package com.selverel.mfemakeupkit.effects;

public enum MFEMakeupProductCategory {
    Lip, Blush, EyeShadow, EyeLiner, Mascara, Brow, Concealer, Foundation, Cushion, Contour, Highlight, FalseLash,
    SettingSpray, LipLiner
}
