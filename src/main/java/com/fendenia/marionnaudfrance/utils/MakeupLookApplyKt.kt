/*
 * Extension functions that place a shade's makeup layer into a makeup look by product category,
 * and remove it again. applyPresetToLook sends each category to a slot in the look. Eye shadow,
 * eye liner, lip, and the grouped blush/contour/highlight and mascara/false-lash categories go to
 * lists, which can be cleared first and are then appended to. Concealer, foundation, cushion,
 * setting spray, brow and lip liner go to single fields, which are overwritten.
 * clearLayersForCategory uses the same category-to-slot mapping, so a category added to one when
 * block also needs adding to the other.
 */
package com.fendenia.marionnaudfrance.utils

import com.selverel.mfemakeupkit.effects.BrowLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupBlushLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupConcealerLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupDeformableCustomLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupEyeLinerLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupEyeshadowLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupLipLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupLook
import com.selverel.mfemakeupkit.effects.MFEMakeupMascaraLayer
import com.selverel.mfemakeupkit.effects.MFEMakeupProductCategory
import com.selverel.mfemakeupkit.effects.MFEMakeupShadeInfo

// Puts this shade's layer into the look for the given category; presets are matched by name, ignoring case.
// Returns false when there is no layer or the category is not handled.
fun MFEMakeupShadeInfo.applyPresetToLook(look: MFEMakeupLook, category: MFEMakeupProductCategory?, clearExisting: Boolean, presetName: String?): Boolean{
    // The property is copied into a local so that the later is checks can smart-cast it, which
    // Kotlin does not allow on another class's property.
    val makeupLayer = this.makeupLayer
    if (makeupLayer == null){
        return false
    }
    // A null category, or any category not listed, reaches else and returns false without changing
    // the look.
    when(category){
        MFEMakeupProductCategory.Lip -> {
            // The list is cleared before the type check, so with clearExisting true a non-lip
            // layer still empties lipLayers.
            if (clearExisting){
                look.lipLayers.clear()
            }
            if (makeupLayer is MFEMakeupLipLayer) {
                // The shade's own layer instance is changed and added, not a copy. A null or
                // unmatched presetName matches no entry and falls back to Default.
                look.lipLayers.add(makeupLayer.apply { this.presetStyle = MFEMakeupLipLayer.Presets.values().find { it.name.equals(presetName, ignoreCase = true) } ?: MFEMakeupLipLayer.Presets.Default })
            }
            // This runs whether or not a lip layer was added.
            look.lipVolume = lipPlumping
        }
        MFEMakeupProductCategory.Blush,
        MFEMakeupProductCategory.Contour,
        MFEMakeupProductCategory.Highlight -> {
            if (clearExisting){
                look.blushLayers.clear()
            }
            // Deformable custom layers are checked first and added unchanged. Otherwise a new
            // typed layer is built from the matched preset and the shade layer's product.
            if (makeupLayer is MFEMakeupDeformableCustomLayer){
                look.blushLayers.add(makeupLayer)
            } else if (makeupLayer is MFEMakeupBlushLayer){
                // An unmatched or null presetName gives Custom here, and in the eye liner, mascara
                // and eye shadow branches, rather than Default.
                val preset = MFEMakeupBlushLayer.Presets.values().find { it.name.equals(presetName, ignoreCase = true) } ?: MFEMakeupBlushLayer.Presets.Custom
                look.blushLayers.add(MFEMakeupBlushLayer(preset, makeupLayer.product))
            }
        }
        MFEMakeupProductCategory.Concealer -> {
            // Concealer never clears: a layer of neither type leaves the previous concealer in
            // place while the function still returns true.
            if (makeupLayer is MFEMakeupDeformableCustomLayer){
                look.concealerLayer = makeupLayer
            } else if (makeupLayer is MFEMakeupConcealerLayer){
                look.concealerLayer = makeupLayer
            }
        }
        MFEMakeupProductCategory.EyeLiner -> {
            if (clearExisting){
                look.eyeLinerLayers.clear()
            }
            if (makeupLayer is MFEMakeupDeformableCustomLayer){
                look.eyeLinerLayers.add(makeupLayer)
            } else if (makeupLayer is MFEMakeupEyeLinerLayer){
                val preset = MFEMakeupEyeLinerLayer.Presets.values().find { it.name.equals(presetName, ignoreCase = true) } ?: MFEMakeupEyeLinerLayer.Presets.Custom
                look.eyeLinerLayers.add(MFEMakeupEyeLinerLayer(preset, makeupLayer.product))
            }
        }
        MFEMakeupProductCategory.Mascara,
        MFEMakeupProductCategory.FalseLash -> {
            if (clearExisting){
                look.mascaraLayers.clear()
            }
            if (makeupLayer is MFEMakeupDeformableCustomLayer){
                look.mascaraLayers.add(makeupLayer)
            } else if (makeupLayer is MFEMakeupMascaraLayer){
                val preset = MFEMakeupMascaraLayer.Presets.values().find { it.name.equals(presetName, ignoreCase = true) } ?: MFEMakeupMascaraLayer.Presets.Custom
                look.mascaraLayers.add(MFEMakeupMascaraLayer(preset, makeupLayer.product))
            }
        }
        MFEMakeupProductCategory.EyeShadow -> {
            if (clearExisting){
                look.eyeShadowLayers.clear()
            }
            if (makeupLayer is MFEMakeupDeformableCustomLayer){
                look.eyeShadowLayers.add(makeupLayer)
            } else if (makeupLayer is MFEMakeupEyeshadowLayer){
                val preset = MFEMakeupEyeshadowLayer.Presets.values().find { it.name.equals(presetName, ignoreCase = true) } ?: MFEMakeupEyeshadowLayer.Presets.Custom
                look.eyeShadowLayers.add(MFEMakeupEyeshadowLayer(preset, makeupLayer.product))
            }
        }
        MFEMakeupProductCategory.Foundation -> {
            // Foundation, cushion, setting spray and lip liner take the layer with no type check.
            look.foundationLayer = makeupLayer
        }
        MFEMakeupProductCategory.Cushion -> {
            look.cushionLayer = makeupLayer
        }
        MFEMakeupProductCategory.SettingSpray -> {
            look.settingSprayLayer = makeupLayer
        }
        MFEMakeupProductCategory.Brow -> {
            // A non-brow layer leaves browLayer as it was.
            if (makeupLayer is BrowLayer){
                look.browLayer = makeupLayer
            }
        }
        MFEMakeupProductCategory.LipLiner -> {
            look.lipLinerLayer = makeupLayer
        }
        else -> return false
    }
    // True means the category was handled, not that a layer was added.
    return true
}

// Removes the look's layers for the given category; returns false when there is no layer or the category is not handled.
fun MFEMakeupShadeInfo.clearLayersForCategory(look: MFEMakeupLook, category: MFEMakeupProductCategory?): Boolean{
    // The shade's layer is checked but not used; without one the look is left untouched.
    if (this.makeupLayer == null){
        return false
    }
    when(category){
        MFEMakeupProductCategory.Lip -> {
            look.lipLayers.clear()
        }
        MFEMakeupProductCategory.Blush,
        MFEMakeupProductCategory.Contour,
        MFEMakeupProductCategory.Highlight -> {
            // Blush, contour and highlight share one list, so clearing any of them removes layers
            // of all three.
            look.blushLayers.clear()
        }
        MFEMakeupProductCategory.Concealer -> {
            look.concealerLayer = null
        }
        MFEMakeupProductCategory.EyeLiner -> {
            look.eyeLinerLayers.clear()
        }
        MFEMakeupProductCategory.Mascara,
        MFEMakeupProductCategory.FalseLash -> {
            look.mascaraLayers.clear()
        }
        MFEMakeupProductCategory.EyeShadow -> {
            look.eyeShadowLayers.clear()
        }
        MFEMakeupProductCategory.Foundation -> {
            look.foundationLayer = null
        }
        MFEMakeupProductCategory.Cushion -> {
            look.cushionLayer = null
        }
        MFEMakeupProductCategory.SettingSpray -> {
            look.settingSprayLayer = null
        }
        MFEMakeupProductCategory.Brow -> {
            // Single-slot categories are cleared by setting them to null.
            look.browLayer = null
        }
        MFEMakeupProductCategory.LipLiner -> {
            look.lipLinerLayer = null
        }
        else -> return false
    }
    // Else returns false for null or unhandled categories, matching applyPresetToLook.
    return true
}
