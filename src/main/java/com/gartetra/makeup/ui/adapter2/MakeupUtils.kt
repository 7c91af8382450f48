/*
 * Helpers for makeup screens that resolve drawable ids by name, write a bitmap to a JPEG file in
 * app-specific pictures storage, and look up shapes in the landmark catalogs of
 * MakeUpSettingsManager's current settings. Both catalog helpers match a catalog whose type string
 * equals the FeatureType name in lower case. They return the input unchanged, or null, when the
 * settings, the landmarks or a matching catalog are missing.
 */
package com.gartetra.makeup.ui.adapter2

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import app.model.FeatureType
import app.model.MakeUpSelection
import app.makeup.model.MakeUpShape as CatalogItem
import app.assets.MakeUpSettingsManager
import com.fendenia.marionnaudfrance.R.string as StringIds
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

object MakeupUtils {
    /**
     * Looks up a drawable in the app's own package by resource name. Resources.getIdentifier
     * returns 0 when no such drawable exists, so a missing name yields 0, and null comes back only
     * if the lookup throws.
     */
    fun getDrawableId(context: Context, name: String?): Int? {
        val pkName = context.packageName
        return try {
            context.resources.getIdentifier(name, "drawable", pkName)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a subfolder, named by a string resource, of
     * the app's external pictures directory, with the current time in milliseconds as the file
     * name. The File is returned even when writing fails, and the error is only printed.
     */
    fun Bitmap.saveAsFile(context: Context): File {
        val pictureDir =
            File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getString(StringIds.picturesFolderName))
        val file = File(pictureDir, System.currentTimeMillis().toString() + ".jpg")
        pictureDir.mkdirs()
        try {
            FileOutputStream(file).use { out ->
                compress(Bitmap.CompressFormat.JPEG, 100, out)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return file
    }

    // keeps the selected shape if the type's catalog has it, otherwise takes the catalog's first one
    fun withDefaultBaseUrl(makeUp: MakeUpSelection): MakeUpSelection {
        val makeupCatalog = MakeUpSettingsManager.getInstance().settings?.landmarks ?: return makeUp

        val catalog = makeupCatalog.firstOrNull { it.type == makeUp.type?.name?.lowercase(Locale.getDefault()) } ?: return makeUp
        // With catalog shapes [round, wing], a selected shape of wing stays wing, and a selected
        // shape of null or cross becomes round. An empty shape list gives an empty string.
        val shape = catalog.shapes.firstOrNull { makeUp.shape == it.name }?.name
            ?: catalog.shapes.firstOrNull()?.name.orEmpty()

        return makeUp.copy(makeUp.product, makeUp.type, shape)
    }

    fun getCatalogItem(type: FeatureType, index: Int): CatalogItem? {
        val makeupCatalog = MakeUpSettingsManager.getInstance().settings?.landmarks ?: return null

        val catalog = makeupCatalog.firstOrNull { it.type == type.name.lowercase(Locale.ROOT) } ?: return null
        val shapes = catalog.shapes
        // An out-of-range index, such as 5 or -1 with three shapes, falls back to the first shape.
        // first() throws if the matched catalog has no shapes.
        return if (index in 0..shapes.lastIndex) { shapes[index] } else catalog.shapes.first()
    }
}
