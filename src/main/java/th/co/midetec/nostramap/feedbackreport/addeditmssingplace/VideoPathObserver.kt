/*
 * Renders one optional video path into the video section, which reuses the image layout's slots,
 * counter and add button. A non-null path shows slot image1 with a Glide-loaded thumbnail and
 * formats the counter with "1" and "1". A null path hides that slot, formats the counter with "0"
 * and "1", and shows the add button.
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

internal class VideoPathObserver(private val activity: AddEditMissingPlaceActivity) :
    Observer<String?> {
    override fun onChanged(path: String?) {
        path?.run {
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).visible(true)
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<View>(R.id.image1).visible(true)
            // The button is shown and wired to the add-video action here, then hidden again
            // further down. After a non-null path, it therefore ends hidden with this listener
            // attached.
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<ImageButton>(R.id.btn_add_image).visible(true)
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener {
                activity.addImageVideoViewModel.onAddVideoClick()
            }
            Glide.with(activity)
                .load(path)
                .into(activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<View>(R.id.image1).findViewById<ImageView>(R.id.imv_task))
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place)
                .findViewById<TextView>(R.id.tv_count_img).text =
                String.format(activity.getString(R.string.images_counter), "1", "1")

            // Only one video path is held, so this branch always hides the second and third slots.
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<View>(R.id.image2).visible(false)
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<View>(R.id.image3).visible(false)
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<ImageButton>(R.id.btn_add_image).visible(false)

        } ?: run {
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place)
                .findViewById<TextView>(R.id.tv_count_img).text =
                String.format(activity.getString(R.string.images_counter), "0", "1")
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<View>(R.id.image1).visible(false)
            // This branch sets no click listener. The button keeps whatever listener an earlier
            // non-null update attached, if there was one.
            activity.findViewById<View>(R.id.view_video_add_edit_missing_place).findViewById<ImageButton>(R.id.btn_add_image).visible(true)
        }

    }

}
