/*
 * Builds, but does not show, a short top snackbar with a dark background and white text. The text
 * is pushed below the status bar by a margin and may have a leading icon. The caller must call
 * show() on the returned TSnackbar. Glide loads the icon asynchronously and attaches it to the
 * text view when the bitmap arrives, which can happen after the snackbar is already visible.
 */
package th.co.midetec.nostramap.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import com.androidadvance.topsnackbar.TSnackbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class TSnackBar(internal val context: Context) {

    fun getTopSnackBar(parent: View,title: String,message: String,iconType: Int): TSnackbar {
        // A non-empty title goes on its own line above the message: title "Saved" and message
        // "Done" give "Saved\nDone". An empty title shows the message alone.
        val snackbar = if (title.isNotEmpty()){
            TSnackbar.make(parent, "$title\n$message", TSnackbar.LENGTH_SHORT)
        } else{
            TSnackbar.make(parent, message, TSnackbar.LENGTH_SHORT)
        }


        val view = snackbar.view
        val textView = view.findViewById(R.id.snackbar_text) as TextView
        view.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.theme_black_90_percent, null))
        val androidResources = AndroidResources(context)

        textView.setTextColor(ResourcesCompat.getColor(context.resources,R.color.white,null))

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val height =   context.resources.getDimension(R.dimen.status_bar_height)
        androidResources.pixelToDp(34)


        // The top margin is the status_bar_height dimension converted to whole pixels by toInt,
        // which truncates any fraction.
        params.setMargins(0, height.toInt(), 0, 0)
             textView.layoutParams = params
        textView.typeface = ResourcesCompat.getFont(context, R.font.notosan_th_ui_regular)

        val heightImage = androidResources.pixelToDp(36)
        // With iconType 0, the text is centered and no icon is loaded. Value 1 loads the complete
        // icon, 2 loads the fail icon, and any other nonzero value loads a transparent image. Each
        // icon is placed at the start edge with the text centered vertically.
        if (iconType!=0){
            textView.gravity = Gravity.CENTER_VERTICAL or GravityCompat.START
            textView.compoundDrawablePadding = androidResources.pixelToDp(32)
            Glide.with(context).asBitmap().load(
                if (iconType ==1){
                    R.drawable.ic_addfav_complete
                }else{
                    if (iconType==2) {
                        R.drawable.ic_addfav_fail
                    } else{
                        R.drawable.transparent_rec_img
                    }
                }
            ).into(object :SimpleTarget<Bitmap>(heightImage,heightImage){
                // The bitmap is requested at heightImage by heightImage and set as the relative
                // start drawable, so it sits on the left in left-to-right layouts and on the right
                // in right-to-left ones.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?

                ) {
                    val drawable: Drawable = BitmapDrawable(context.resources, resource)
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,null,null,null)
                }
            })

        }else{
            textView.gravity = Gravity.CENTER
        }

        return snackbar
    }


}
