/*
 * Mirrors a list of image paths onto three thumbnail slots and an add button inside the activity's
 * image section. Each emission rebinds the add button to the view model's add-image action and
 * rewrites the counter. Then, for each index from 0 to 2, it either loads that path with Glide
 * into the slot's imv_task view or hides the slot.
 */
package th.co.midetec.nostramap.feedbackreport.addeditmssingplace

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.visible

internal class ImageListObserver(private val activity: AddEditMissingPlaceActivity) :
    Observer<List<String>> {
    override fun onChanged(list: List<String>?) {
        // A null emission returns at once and leaves every view as it was.
        list ?: return
        val photoCount: Int = list.size

        activity.findViewById<View>(R.id.view_image_add_edit_missing_place).apply {
            findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener {
                activity.addImageVideoViewModel.onAddImageClick()
            }
            findViewById<TextView>(R.id.tv_count_img).text =
                String.format(activity.getString(R.string.images_counter), photoCount, "3")
            // The button is re-shown on every update, so it reappears when a list that had three
            // paths shrinks and the third-slot branch no longer hides it.
            findViewById<ImageButton>(R.id.btn_add_image).visible(true)
        }
        // Only the first slot's branch also makes the whole image section visible. With an empty
        // list, the section keeps whatever visibility it already had.
        list.getOrNull(0)?.run {
            activity.findViewById<View>(R.id.view_image_add_edit_missing_place).visible(true)
            activity.findViewById<View>(R.id.image1).visible(true)
            Glide.with(activity)
                .load(this)
                .into(activity.findViewById<View>(R.id.view_image_add_edit_missing_place).findViewById<View>(R.id.image1).findViewById<ImageView>(R.id.imv_task))
        } ?: run {
            activity.findViewById<View>(R.id.view_image_add_edit_missing_place).run {
                findViewById<View>(R.id.image1).visible(false)
            }
        }
        list.getOrNull(1)?.run {
            activity.findViewById<View>(R.id.image2).visible(true)
            Glide.with(activity)
                .load(this)
                .into(activity.findViewById<View>(R.id.view_image_add_edit_missing_place).findViewById<View>(R.id.image2).findViewById<ImageView>(R.id.imv_task))
        } ?: run {
            activity.findViewById<View>(R.id.view_image_add_edit_missing_place).run {
                findViewById<View>(R.id.image2).visible(false)
            }
        }
        // This runs after the unconditional show above, so a list with a third path always ends
        // with the add button hidden.
        list.getOrNull(2)?.run {
            activity.findViewById<View>(R.id.image3).visible(true)
            Glide.with(activity)
                .load(this)
                .into(activity.findViewById<View>(R.id.view_image_add_edit_missing_place).findViewById<View>(R.id.image3).findViewById<ImageView>(R.id.imv_task))
            activity.findViewById<View>(R.id.view_image_add_edit_missing_place).run {
                findViewById<ImageButton>(R.id.btn_add_image).visible(false)
            }
        } ?: run {
            activity.findViewById<View>(R.id.view_image_add_edit_missing_place).run {
                findViewById<View>(R.id.image3).visible(false)
            }
        }
    }

}
