/*
 * Shows at most ten recent keyword strings in a RecyclerView, each row inflated from a shared
 * layout and styled by its view holder when bound. Taps on a row, or on its add button, go to the
 * RecentListener passed to setListener. That listener must be set before any tap. setRecentList
 * swaps in a new backing list and rebinds every row.
 */
package th.co.midetec.nostramap.feedbackreport

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class RecentListFeedbackAdapter(private var recentList: ArrayList<String>) : RecyclerView.Adapter<RecentListFeedbackAdapter.RecentListViewHolder>() {

    /**
     * Set only through setListener. A tap before that call throws
     * UninitializedPropertyAccessException because the lateinit property is still unset.
     */
    private lateinit var listener: RecentListener

    override fun getItemCount(): Int {
        // Caps the row count at ten. A list of 14 keywords shows its first 10, and a list of 3
        // shows all 3.
        return if (recentList.size <= 10) recentList.size else 10
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentListFeedbackAdapter.RecentListViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.search_recent_item, parent, false)
        return RecentListViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecentListViewHolder, position: Int) {
        holder.bindRecentList()

        // A row tap hands the keyword to the listener and then reports the row click. The add
        // button below only hands over the keyword.
        holder.itemView.setOnClickListener {
            listener.addKeyword(recentList[position])
            listener.onRecentItemItemClick()

        }
        holder.itemView.findViewById<ImageButton>(R.id.imb_addky).setOnClickListener {
            listener.addKeyword(recentList[position])

        }
    }

    inner class RecentListViewHolder(private val v : View) : RecyclerView.ViewHolder(v){
        fun bindRecentList() {
            v.findViewById<TextView>(R.id.tv_recent_feedback_item).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.tv_recent_feedback_item).text = recentList[adapterPosition]
            val icon = v.findViewById<ImageView>(R.id.icon_recent_search).visibility
            // The outline provider gets the dimension resource ids, not pixel values.
            v.findViewById<ConstraintLayout>(R.id.cons_recent_search).outlineProvider = BottomShadowOutlineProvider(R.dimen.radius_rec,R.dimen.shadow_elevation_4)
            (v.layoutParams as RecyclerView.LayoutParams).bottomMargin = AndroidResources(v.context).pixelToDp(6)
            // The ?. skips this step when the inflated layout has no view with this id.
            v.findViewById<View>(R.id.recent_divider)?.visibility = View.VISIBLE
        }
    }

    fun setListener(listener: RecentListener) {
        this.listener = listener
    }


    /**
     * Keeps the passed list itself rather than a copy. notifyDataSetChanged then redraws all
     * visible rows from it.
     */
    fun setRecentList(recentList: ArrayList<String>) {
        this.recentList = recentList
        notifyDataSetChanged()
    }

}
