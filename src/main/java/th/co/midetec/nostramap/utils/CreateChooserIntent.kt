/*
 * Builds camera and picker intents for images and videos. Every builder first names a new
 * timestamped file in the app cache and records its file: path in imagePath, which callers read
 * after the intent returns.
 */
package th.co.midetec.nostramap.utils

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class CreateChooserIntent(val context: Context) {

    /**
     * Unset until one of the intent builders or createOutputMediaFile runs; reading it earlier
     * throws.
     */
    lateinit var imagePath: String
        private set

    fun cameraIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val imgUri = createOutputMediaFile("image")

        // FileProvider throws IllegalArgumentException unless the configured paths for this
        // authority cover the cache directory.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "th.co.midetec.nostramap.provider", imgUri))
        return intent
    }

    fun selectPicIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // The returned File is discarded; the call only refreshes imagePath, and no file is
        // created on disk.
        createOutputMediaFile("image")
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg","image/png"))
        return intent
    }

    fun videoIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val videoUri = createOutputMediaFile("video")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "th.co.midetec.nostramap.provider", videoUri))
        return intent
    }

    fun selectVideoIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        createOutputMediaFile("video")
        intent.type = "video/*"
        return intent
    }


    fun createOutputMediaFile(type: String): File {

        // Create the output file name
        val timeStamp: String = SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(Date())
        // Only the exact type "image" gives IMG_<timestamp>.jpg; anything else, including "video",
        // gives VDO_<timestamp>.mp4.
        val surfix = if(type == "image") ".jpg" else ".mp4"
        val nameImg = if(type == "image") "IMG_${timeStamp}" else "VDO_${timeStamp}"
        return File(context.cacheDir, "$nameImg$surfix").apply {
            imagePath = "file:${absolutePath}"
        }
    }
}
