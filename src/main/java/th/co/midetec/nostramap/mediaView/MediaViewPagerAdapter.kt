/*
 * Supplies one ImageView page per photo string for a ViewPager, loading each with Glide. Pages are
 * added in instantiateItem and removed in destroyItem, and the page view itself serves as the key
 * object.
 */
package th.co.midetec.nostramap.mediaView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import th.co.midetec.nostramap.R

class MediaViewPagerAdapter(private val context: Context) : PagerAdapter() {
    private lateinit var mMedia: MediaData

    override fun getCount(): Int {
        // Until setPhotoList receives a non-null MediaData, the count stays 0, so the pager never
        // calls instantiateItem on the unset field.
        return if (::mMedia.isInitialized) mMedia.photoList.size else 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val inflater = LayoutInflater.from(context)
        val view: ImageView =
            inflater.inflate(R.layout.media_img_item, container, false) as ImageView
        Glide.with(context).load(mMedia.photoList[position]).into(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view: ImageView = `object` as ImageView
        container.removeView(view)
    }


    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    /**
     * A null list is ignored and leaves any earlier list in place.
     */
    fun setPhotoList(list: MediaData?) {
        list?.let {
            this.mMedia = it
        }
    }
}
