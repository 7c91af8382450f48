/*
 * Holds the selfie being edited and produces filtered previews, a thumbnail list and a saved
 * gallery image, reporting progress to observers through LiveData. updateBitmap sets the source
 * bitmap. Without it applyFilter does nothing, and saveImage returns early unless a filtered
 * result exists. applyFilter runs the filter on Dispatchers.Default and posts to filteredBitmap,
 * which saveImage prefers over the unfiltered bitmap. loadThumbs builds one thumbnail per catalog
 * entry, fits and filters each off the main thread, and posts the list.
 */
package com.gartetra.makeup.ui.views

import android.app.Application
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.assets.MakeUpSettingsManager
import app.ids.ColorIds
import com.gartetra.makeup.ui.ThumbnailItem
import com.gartetra.makeup.ui.adapter2.MakeupUtils
import com.gartetra.makeup.ui.catalog.CatalogLoader
import com.zomato.photofilters.imageprocessors.Filter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelfieViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Edge length of each square thumbnail, read once as a resource dimension and truncated to an
     * Int when used.
     */
    private val thumbSize = application.resources.getDimension(ColorIds.accentColorId)
    /**
     * Latest bitmap given to updateBitmap, used as the input for applyFilter and as the fallback
     * image in saveImage.
     */
    private var currentBitmap: Bitmap? = null
    private val logTag = javaClass.name

    /**
     * Posts true after a gallery save finishes, or false when any step of it throws.
     */
    val savedFlag: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val extraFlag: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * saveImage saves this value in preference to currentBitmap whenever it is set.
     */
    val filteredBitmap: MutableLiveData<Bitmap> by lazy {
        MutableLiveData<Bitmap>()
    }

    val loadingFlag: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val thumbsLiveData: MutableLiveData<List<ThumbnailItem>> by lazy {
        MutableLiveData<List<ThumbnailItem>>()
    }


    /**
     * A null stream writes nothing and is not an error. PNG ignores the quality argument.
     * Exceptions are rethrown so that saveImage's catch posts false.
     */
    private fun compressBitmap(bitmap: Bitmap, imageOut: OutputStream?) {
        try {
            imageOut?.let {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOut)
                imageOut.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    private fun createImageValues(): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // DATE_ADDED is stored in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        return values
    }

    private fun generateThumbs(s: Bitmap) {
        // viewModelScope runs on the main thread, so setValue is allowed here, and the resizing is
        // moved to Dispatchers.Default.
        viewModelScope.launch {
            loadingFlag.value = true
            val catalog = CatalogLoader.loadCatalog(getApplication())
            val list: MutableList<ThumbnailItem> =
                catalog.map { ThumbnailItem(it.name, s, it.filter) }.toMutableList()
            // loadingFlag is cleared once the catalog is loaded, before the thumbnails are resized
            // and filtered.
            loadingFlag.value = false
            thumbsLiveData.postValue(withContext(Dispatchers.Default) { resizeAndFilterThumbs(list, thumbSize) })
        }
    }

    // The filter runs on a square copy; its result is scaled back to the source size
    private suspend fun processFilter(filter: Filter?, s: Bitmap): Bitmap? =
        withContext(Dispatchers.Default) {
            // Example: for a 600x800 source, the filter gets a 600x600 copy and its output is
            // stretched back to 600x800. A null filter or a null output gives null, which
            // applyFilter replaces with the original.
            filter?.processFilter(Bitmap.createScaledBitmap(s, s.width, s.width, false))
                ?.let { Bitmap.createScaledBitmap(it, s.width, s.height, false) }
        }

    /**
     * Items are changed in place by apply, so the returned list holds the same objects. An item
     * whose processing throws is returned as it stands, possibly already resized.
     */
    private fun resizeAndFilterThumbs(
        thumbnailsList: MutableList<ThumbnailItem>,
        thumbSize: Float
    ): List<ThumbnailItem> =
        thumbnailsList.map {
            try {
                val size = thumbSize.toInt()
                it.apply {
                    image = image.fitBitmapToSize(size, size)
                    filter?.let { f ->
                        image = f.processFilter(image)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("SelfieFragment", Unit.toString())
                it
            }
        }

    private suspend fun saveImageInGallery(imageToSave: Bitmap) {
        withContext(Dispatchers.Default) {
            val app = getApplication<Application>()
            // On Android 10 and later the entry is inserted as pending under Pictures, which keeps
            // it hidden until the bytes are written, and then IS_PENDING is cleared by the update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values: ContentValues = createImageValues()
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                values.put(MediaStore.Images.Media.IS_PENDING, true)
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
                val uri: Uri? =
                    app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                // A failed insert leaves nothing written and raises an error, so savedFlag posts
                // false.
                if (uri != null) {
                    val imageOutputStream = app.contentResolver.openOutputStream(uri)
                    compressBitmap(imageToSave, imageOutputStream)
                    values.put(MediaStore.Images.Media.IS_PENDING, false)
                    app.contentResolver.update(uri, values, null, null)
                } else {
                    throw IllegalStateException("MediaStore insert returned no uri")
                }
            } else {
                // On older versions the file is written directly into the public Pictures
                // directory, which is created if missing, and is then registered with MediaStore
                // through its absolute path.
                val downloadsDirectoryPath: String =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString()
                val directory: File = File(downloadsDirectoryPath).also {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                }
                val filename = "${System.currentTimeMillis()}.jpg"
                val file: File = File(directory, filename)
                compressBitmap(imageToSave, FileOutputStream(file))
                val values: ContentValues = createImageValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        }
    }

    /**
     * Scales by the smaller ratio and centres the result on a new bitmap of exactly the target
     * size. Example: 400x200 into 100x100 gives a scale of 0.25, a 100x50 image and a top of 25. A
     * drawing error is only logged, and the blank bitmap is still returned.
     */
    fun Bitmap.fitBitmapToSize(maxHeight: Int, maxWidth: Int): Bitmap {
        val width = this.width
        val height = this.height
        val ratioWidth = maxWidth.toFloat() / width
        val ratioHeight = maxHeight.toFloat() / height
        val scaleFactor = minOf(ratioWidth, ratioHeight)
        val newWidth = width * scaleFactor
        val newHeight = height * scaleFactor
        val left = (maxWidth - newWidth) / 2
        val top = (maxHeight - newHeight) / 2
        val rect = RectF(left, top, newWidth + left, newHeight + top)
        val fittedBitmap = Bitmap.createBitmap(maxWidth, maxHeight, this.config)
        val canvas = Canvas(fittedBitmap)
        try {
            canvas.drawBitmap(this, null, rect, null)
        } catch (e: Exception) {
            Log.e("ERROR", e.message ?: "null")
        }
        return fittedBitmap
    }

    /**
     * Passing null clears currentBitmap and skips the saveAsFile call.
     */
    fun updateBitmap(bitmap: Bitmap?) {
        this.currentBitmap = bitmap
        bitmap?.apply {
            with(MakeupUtils) { saveAsFile(getApplication()) }
        }
    }

    fun applyFilter(filter: Filter) {
        currentBitmap?.let {
            viewModelScope.launch {
                try {
                    // The filter's outcome is posted in both cases: the original bitmap is posted
                    // when the filter fails, and the finally block clears loadingFlag either way.
                    loadingFlag.postValue(true)
                    filteredBitmap.postValue(
                        try {
                            processFilter(filter, it) ?: it
                        } catch (e: Exception) {
                            Log.e(logTag, e.stackTraceToString())
                            it
                        }
                    )
                } finally {
                    loadingFlag.postValue(false)
                }
            }
        }
    }

    fun loadThumbs(thumbImage: Bitmap) {
        generateThumbs(s = thumbImage)
    }

    fun saveImage(extraToDraw: Bitmap?) {
        // This runs before the early return, so it happens even when there is nothing to save.
        MakeUpSettingsManager.refresh()

        val image = filteredBitmap.value ?: currentBitmap ?: return
        // The overlay is drawn on a mutable copy, so neither filteredBitmap nor currentBitmap is
        // altered.
        val bmOverlay = image.copy(image.config,true)
        if (extraToDraw != null) {
            // Draw the extra bitmap along the bottom edge of the image
            val canvas = Canvas(bmOverlay)
            try {
                // Example: a 1000-pixel-high image with a 100-pixel-high extra places the extra at
                // y=900. A taller extra gets a negative top and is clipped.
                canvas.drawBitmap(extraToDraw, 0F, (bmOverlay.height - extraToDraw.height).toFloat(), null)
            } catch (e: Exception){
                // A drawing failure is shown as a toast, and the save still goes ahead.
                Toast.makeText(getApplication(), e.message ?: "null", Toast.LENGTH_LONG).show()
            }
        }
        viewModelScope.launch {
            try {
                loadingFlag.postValue(true)
                saveImageInGallery(bmOverlay)
                loadingFlag.postValue(false)
                savedFlag.postValue(true)
            } catch (e: Exception) {
                loadingFlag.postValue(false)
                savedFlag.postValue(false)
            }
        }
    }
}
