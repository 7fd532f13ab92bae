/*
 * Builds map marker images: getPin fetches an image from a URL through Glide, and getSymbol wraps
 * such an icon in a BitmapDrawable, adding a numbered badge drawable when count exceeds one. The
 * badge is looked up by name from format, shrunk to fit 60 pixels and merged onto the icon by
 * overlay.
 */
package th.co.midetec.nostramap.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import java.util.concurrent.ExecutionException
import th.co.midetec.nostramap.Glide.GlideApp

class DrawGPLPoint(private val context: Context) {

    fun getSymbol(count: Int, icon: Bitmap?): BitmapDrawable? {
        if (icon == null) return null
        var currentIcon = icon
        // Counts above 10 all share badge_11, so count 3 gives badge_3 and count 25 gives
        // badge_11; the name is built even for count 1 but is used only when count exceeds 1.
        val resource = if (count > 10) String.format(format, 11) else String.format(format, count)
        if (count > 1) {
            val id = context.resources.getIdentifier(resource, "drawable", context.packageName)
            val resourceSpeech = BitmapFactory.decodeResource(context.resources, id)
            // Takes the smaller of the two ratios so the badge fits a 60 by 60 box and keeps its
            // aspect ratio, e.g. 120 by 80 gives 0.5 and becomes 60 by 40.
            var scale = 60f / resourceSpeech.height
            val scaleW = 60f / resourceSpeech.width
            if (scale > scaleW) {
                scale = scaleW
            }
            val resourceScaled = Bitmap.createScaledBitmap(resourceSpeech, (resourceSpeech.width * scale).toInt(),
                    (resourceSpeech.height * scale).toInt(), false)
            currentIcon = overlay(icon, resourceScaled)
        }
        var drawable:BitmapDrawable? = null
        currentIcon?.let {
            drawable = BitmapDrawable(context.resources, it)
            drawable!!.setAntiAlias(true)
            drawable!!.callback = null
            drawable!!.setTargetDensity(context.resources.displayMetrics)
        }
        return drawable
    }

    /**
     * Blocks the calling thread until Glide delivers the bitmap, so call it off the main thread.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
     fun getPin(url: String): Bitmap {
         return GlideApp.with(context)
            .asBitmap()
            .load(url)
            .override(100, 100)
            .fitCenter()
            .submit(-1, -1)
            .get()
    }


    companion object {
        private const val format = "badge_%d"
    }

    // Draws the badge over the top-right corner of the icon, enlarging the canvas to fit it
    private fun overlay(bmp1: Bitmap, bmp2: Bitmap): Bitmap {
        // For a 100 by 100 icon and a 60 by 40 badge the canvas is 130 by 110, the icon sits at
        // (15, 10) and the badge at x 70.
        val bmOverlay = Bitmap.createBitmap(bmp1.width + bmp2.width / 2, bmp1.height + bmp2.height / 4, bmp1.config)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(bmp1, (bmp2.width / 4).toFloat(), (bmp2.height / 4).toFloat(), null)
        canvas.drawBitmap(bmp2, (bmp1.width - bmp2.width / 2).toFloat(), 0f, null)
        return bmOverlay
    }
}
