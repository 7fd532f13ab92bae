/*
 * Loads images through Glide and returns them as circle-cropped bitmaps or as Base64 data-URI
 * strings, running each blocking load on the IO dispatcher. createCircleImage shrinks the target
 * size according to the display density. The two Base64 methods load a Uri, compress the bitmap to
 * PNG or JPEG bytes and add a data prefix to the encoded text. Each public method returns null
 * when its loading or encoding throws.
 */
package th.co.midetec.nostramap.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class LoadBitmapTask(private val context: Context) {
    companion object{
        private const val factor_scale = 13
    }
    /**
     * Pixels per dp for this context's display, which scales how much createCircleImage shrinks
     * the requested size.
     */
    private val density: Float = context.resources.displayMetrics.density


    private fun isURL(url: String): Boolean {
        return if (url.isNotEmpty() && url.startsWith("http"))
            true
        else false
    }
    suspend fun createCircleImage(url: String,imageSize:Int,multiplySize:Float): Bitmap? = coroutineScope {
        withContext(
        Dispatchers.IO) {
        return@withContext try {
                // The target size is imageSize minus factor_scale times density times
                // multiplySize, truncated to an integer. For example, imageSize 100, density 2.0
                // and multiplySize 1.0 give 100 - 26 = 74 px. submit().get() blocks until the load
                // finishes.
                Glide.with(context)
                    .asBitmap().centerCrop()
                    .load(url)
                    .override(imageSize - (factor_scale * density * multiplySize).toInt())
                    .apply(RequestOptions.circleCropTransform())
                    .submit().get()
            } catch (e: Exception) {
            // Retry without a source when loading the URL fails
            try {
                Glide.with(context)
                    .asBitmap().centerCrop()
                    .override(imageSize - (factor_scale * density * multiplySize).toInt())
                    .apply(RequestOptions.circleCropTransform())
                    .submit().get()
            }catch (e: Exception){
                // If the fallback request also throws, the caller gets null instead of an
                // exception.
                null
            }

            }

        }
    }

    suspend fun createBase64CenterCrop(uri: Uri):String? = coroutineScope {
        withContext(Dispatchers.IO) {
        return@withContext try {
            // The bitmap is loaded at no more than 200 px and cropped to a circle, which keeps the
            // PNG small; PNG is lossless, so the quality value 100 has no effect.
            var bitmapFromURL = Glide.with(context)
                .asBitmap().centerCrop().circleCrop()
                .load(uri)
                .override(200)
                .submit().get()

            val byteArrayOutputStream = ByteArrayOutputStream()


            bitmapFromURL.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()

            // Base64.DEFAULT puts line breaks into the encoded text.
            val encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)
            encoded?.let { "data:image/png;base64,$it" }

        } catch (e: Exception) {
            null
        }
        }
    }

    suspend fun createBase64(uri: Uri):String? = coroutineScope {
        withContext(Dispatchers.IO) {
        return@withContext try {
            // There is no override here, so the bitmap keeps its decoded size and only JPEG
            // quality 50 reduces the output.
            var bitmapFromURL = Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit().get()
            Log.e("imgsize",bitmapFromURL.byteCount.toString())
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmapFromURL.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            Log.e("imgsize","${byteArray.size},${bitmapFromURL.byteCount}")
            val encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)
            encoded?.let { "data:image/png;base64,$it" }

        } catch (e: Exception) {
            Log.e("createbase64",e.message.toString())
            null
        }
        }
    }



}
