/*
 * RecyclerView adapter that lists saved places as grouped rows with rounded ends. Each row shows
 * the place name, a fixed location icon, an edit button and a divider. Row clicks and edit-button
 * clicks are passed to a single OnMyPlaceListener. The list is replaced as a whole through
 * updatePlace or grown through addMyplace, and both redraw every row.
 */
package th.co.midetec.nostramap.favourite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_myplace.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.model.favourite.MyPlace
import th.co.midetec.nostramap.model.favourite.TempPlace

class MyPlaceAdapter(
    private var mList: List<TempPlace>
) : RecyclerView.Adapter<MyPlaceAdapter.ViewHolder>() {
    /**
     * Only the first listener registered is kept, and later setListener calls are ignored.
     */
    private var listener: OnMyPlaceListener? = null
    private var mutableList: MutableList<MyPlace> = mutableListOf()
    private var highLightText = ""
    /**
     * Swaps in a new list and rebinds every row. The mark text is only stored here.
     */
    fun updatePlace(data: List<TempPlace>, markText: String) {
        highLightText = markText
        mList = data
        notifyDataSetChanged()
    }

    fun setListener(listener: OnMyPlaceListener) {
        if ( this.listener == null ) {
            this.listener = listener
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_myplace, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Both click lambdas index mList when the click happens, using the position from bind time.
     * They therefore get whatever item sits at that index in the current list.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
        holder.itemView.setOnClickListener {
            listener?.onMyPlaceClickListener(mList[position])
        }
        holder.itemView.imb_edit_mpmr?.setOnClickListener {
            listener?.onMyPlaceMenuClickListener(mList[position])
        }
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        fun bind() {
            // Reads the item through adapterPosition rather than the position passed to
            // onBindViewHolder.
            val name = mList[adapterPosition].name
            v.tv_name_fave?.text = name

            // Chooses the row shape from the row's place in the list. With a single item the row
            // is fully rounded. With three items, row 0 gets a rounded top, row 1 a plain
            // background and row 2 a rounded bottom.
            when {
                itemCount == 1 -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_rounded_12)
                itemCount != 1 && adapterPosition == 0 -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_top_rounded_12)
                itemCount != 1 && adapterPosition == itemCount - 1 -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_bottom_rounded_12)
                else -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch)
            }

            v.imv_mp_icon.setImageResource(R.drawable.ic_fav_location)
            // Hides the divider under the last row only, so the group has no trailing line.
            if (adapterPosition == itemCount - 1) {
                v.divider_mpmr.visibility = View.GONE
            } else {
                v.divider_mpmr.visibility = View.VISIBLE
            }
            v.imb_edit_mpmr.visibleView()
        }
    }

    /**
     * Copies the read-only list into a mutable one, appends the place and stores a read-only copy
     * again. Then it redraws the whole list.
     */
    fun addMyplace(myPlace: TempPlace) {
        val list = mList.toMutableList()
        list.add(myPlace)
        mList = list.toList()
        notifyDataSetChanged()
    }

    interface OnMyPlaceListener {
        fun onMyPlaceClickListener(myPlace: TempPlace)
        fun onMyPlaceMenuClickListener(myPlace: TempPlace)
    }

    /**
     * MyRouteAdapter uses this value to decide how clicks are handled and whether the edit button
     * shows.
     */
    enum class PoiType {
         FAV,
         SEARCH
    }
}
