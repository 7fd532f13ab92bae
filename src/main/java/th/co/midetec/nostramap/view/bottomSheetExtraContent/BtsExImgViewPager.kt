/*
 * Shows a list of image addresses as swipeable pages, one ImageView per page, each loaded by Glide
 * into a fixed-size bitmap target. When the first entry starts with "default", every page shows a
 * category icon built from that entry instead of a remote photo. A failed load shows
 * icon_iden_etc. The adapter is also the click listener: each page stores its position as its tag,
 * and tapping a photo opens MediaVIewActivity with the whole list and that index. instantiateItem
 * adds each page view, which also serves as its page key, and destroyItem removes it.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ImageView.ScaleType.CENTER_CROP
import android.widget.ImageView.ScaleType.CENTER_INSIDE

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.mediaView.MediaData
import th.co.midetec.nostramap.mediaView.MediaVIewActivity
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class BtsExImgViewPager(
    private val context: Context,
    private val picList: Array<String>?
) : PagerAdapter(), View.OnClickListener{

    /**
     * A null list counts as zero pages.
     */
    override fun getCount(): Int  {
        return picList?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val imageView = LayoutInflater
            .from(context)
            .inflate(R.layout.bottom_sheet_vpg_item, container, false ) as ImageView
        imageView.findViewById<ImageView>(R.id.media_img).setOnClickListener(this)
        // onClick reads this tag back to pick the page the viewer starts on.
        imageView.tag = position

        val list = picList!!
        val width = imageView.measuredWidth
        val height = imageView.measuredHeight

        // Only entry 0 is checked, and in this branch every position shows the icon from entry 0.
        // For example, "default_etc" splits to "etc", giving the drawable name "icon_iden_etc".
        if (list[0].startsWith("default")) {
            // placeholder entries look like "default_<category>-...", mapped to an icon drawable
            val temp = picList[0].split("_")[1].split("-")[0].toLowerCase()
            val code = String.format("icon_iden_%s", temp)
            // getIdentifier returns 0 when no drawable has that name.
            val id = context.resources?.getIdentifier(code, "drawable", context.packageName)
            val size = AndroidResources(context).pixelToDp(84)

            // Glide delivers the bitmap asynchronously, so the view is set inside the callbacks
            // after instantiateItem has already returned.
            Glide.with(context)
                .asBitmap()
                .load(id)
                .into(object: SimpleTarget<Bitmap>(size, size) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // CENTER_INSIDE keeps the small icon whole rather than cropping it to fill
                        // the page.
                        imageView.scaleType = CENTER_INSIDE
                        imageView.setImageBitmap(resource)
                    }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        imageView.scaleType = CENTER_INSIDE
                        imageView.setImageResource(R.drawable.icon_iden_etc)
                    }
                })
        } else {
            val resource = AndroidResources(context)
            val picWidth = resource.pixelToDp(320)
            val picHeight = resource.pixelToDp(240)

            Glide.with(context)
                .asBitmap()
                .load(list[position])
                .into(object: SimpleTarget<Bitmap>(picWidth, picHeight) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        imageView.scaleType = CENTER_CROP
                        imageView.setImageBitmap(resource)
                    }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        imageView.scaleType = CENTER_INSIDE
                        imageView.setImageResource(R.drawable.icon_iden_etc)
                    }
                })

            // This runs before the load finishes, so photos are cropped to fill the page. If the
            // load fails later, onLoadFailed switches the view to CENTER_INSIDE for the fallback
            // icon.
            imageView.scaleType = CENTER_CROP
        }

        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the ImageView returned by instantiateItem, so it can be removed directly.
        container.removeView(`object` as ImageView)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key is the view itself, so the match is the view compared with its own key.
        return view == `object`
    }

    override fun getItemPosition(`object`: Any): Int {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages
        // that already exist.
        return super.getItemPosition(`object`)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.media_img -> {
                // Taps on placeholder icons do nothing. Real photos open the viewer with the whole
                // list, starting at the tapped page.
                if(!picList!![0].startsWith("default")) {
                    // If the tag is not an Int, the viewer starts at index 0.
                    val data = MediaData(picList, (v.tag as? Int) ?: 0)
                    val intent = Intent(context, MediaVIewActivity::class.java)
                    // The data is sent as a Parcelable under the key "photolist".
                    intent.putExtra("photolist", data as Parcelable)
                    context.startActivity(intent)
                }
            }
        }
    }
}
