/*
 * Shows up to three recent search strings in a RecyclerView, highlights the current keyword in
 * each, and forwards taps to a SearchListener. setRecentList swaps in both the list and the
 * keyword, then rebinds every row. The inner view holder reads the adapter's recentList and
 * itemCount directly, so its styling follows the current number of rows. Tapping a row adds its
 * keyword and then calls onRecentItemItemClick, while the add button only adds the keyword. Until
 * setListener is called, taps do nothing.
 */
package th.co.midetec.nostramap.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.customview.FirstShadowOutlineProvider
import th.co.midetec.nostramap.customview.LastShadowOutlineProvider
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.highLightText

class RecentListAdapter(private var recentList: ArrayList<String>) : RecyclerView.Adapter<RecentListAdapter.RecentListViewHolder>() {
    /**
     * While this is null, the safe calls in the click handlers do nothing.
     */
    private var listener: SearchListener? = null
    /**
     * Set by setRecentList and passed to highLightText on every bind.
     */
    private var recentKeyWord: String = ""


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecentListViewHolder {
        return RecentListViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.search_recent_item, viewGroup, false))
    }

    // At most three recent searches are shown
    override fun getItemCount(): Int = if (recentList.size <= 3) recentList.size else 3

    fun setListener(listener: SearchListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecentListViewHolder, position: Int) {
        holder.bindRecentList()
        // The handlers capture the position at bind time. setRecentList rebinds every row, so that
        // position keeps pointing into the current list.
        holder.itemView.setOnClickListener {
            listener?.addKeyword(recentList[position])
            listener?.onRecentItemItemClick()
        }

        holder.itemView.findViewById<ImageButton>(R.id.imb_addky).setOnClickListener {
            listener?.addKeyword(recentList[position])
        }
    }

    /**
     * mark is the text to highlight. A full notifyDataSetChanged is needed because the row count
     * and each row's styling both depend on the list size.
     */
    fun setRecentList(recentList: ArrayList<String>, mark: String) {
        this.recentKeyWord = mark
        this.recentList = recentList
        notifyDataSetChanged()
    }

    inner class RecentListViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        // Styling as inflated from the layout, restored when no count-specific styling applies.
        private val defaultBackground = v.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.background
        private val defaultOutlineProvider = v.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.outlineProvider
        /**
         * These values are read when the holder is created, before any bind changes them.
         * Restoring them undoes the styling a recycled holder got under a count of 1 or 2. The
         * fallbacks are margin 0 when the params are not RecyclerView.LayoutParams, and VISIBLE
         * when there is no divider.
         */
        private val defaultBottomMargin = (v.layoutParams as? RecyclerView.LayoutParams)?.bottomMargin ?: 0
        private val defaultDividerVisibility = v.findViewById<View>(R.id.recent_divider)?.visibility ?: View.VISIBLE
        fun bindRecentList() {
            // Reads adapterPosition rather than the position passed to onBindViewHolder.
            v.findViewById<TextView>(R.id.tv_recent_item).text = recentList[adapterPosition]
            v.findViewById<ImageView>(R.id.icon_recent_search).setImageResource(R.drawable.ic_search_history)

            // Styling depends on how many rows are shown. A single row is fully rounded, has a
            // bottom shadow and no divider. With two rows, the top row is rounded on top and keeps
            // its divider, and the bottom row is rounded below, has no divider and gets a larger
            // margin. With three rows every row gets back the styling from its layout.
            when (itemCount) {
                1 -> {
                    v.findViewById<ConstraintLayout>(R.id.cons_recent_search).background =
                            ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_rounded_12)

                    v.findViewById<ConstraintLayout>(R.id.cons_recent_search).outlineProvider =
                            BottomShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)

                    (v.layoutParams as RecyclerView.LayoutParams).bottomMargin = AndroidResources(v.context).pixelToDp(4)
                    v.findViewById<View>(R.id.recent_divider)?.visibility = View.GONE
                }
                2 -> {
                    // With two rows, itemCount - 1 is 1, so the two branches cover both positions.
                    when {
                        adapterPosition == 0 -> {
                            v.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.background =
                                    ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_top_rounded_12)

                            v.findViewById<ConstraintLayout>(R.id.cons_recent_search).outlineProvider =
                                    FirstShadowOutlineProvider(R.dimen.radius_rec, R.dimen.shadow_elevation_4)

                            (v.layoutParams as RecyclerView.LayoutParams).bottomMargin = 0
                            v.findViewById<View>(R.id.recent_divider)?.visibility = View.VISIBLE

                        }
                        adapterPosition == itemCount - 1 -> {
                            v.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.background =
                                    ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_bottom_rounded_12)

                            v.findViewById<ConstraintLayout>(R.id.cons_recent_search).outlineProvider =
                                    LastShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)

                            (v.layoutParams as RecyclerView.LayoutParams).bottomMargin = AndroidResources(v.context).pixelToDp(6)
                            v.findViewById<View>(R.id.recent_divider)?.visibility = View.GONE
                        }
                    }
                }
                else -> {
                    v.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.background = defaultBackground
                    v.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.outlineProvider = defaultOutlineProvider
                    (v.layoutParams as RecyclerView.LayoutParams).bottomMargin = defaultBottomMargin
                    v.findViewById<View>(R.id.recent_divider)?.visibility = defaultDividerVisibility
                }
            }
            val text = v.findViewById<TextView>(R.id.tv_recent_item)
            // Runs after the text is set, so the highlight applies to the current search string.
            highLightText(text, recentKeyWord)
        }


    }

}
