/*
 * RecyclerView adapter that lists saved routes in the same grouped-row style as MyPlaceAdapter.
 * Each row shows the last stop's name as its title and the first stop's name in the "from"
 * subtitle, plus an icon chosen by travelMode. In FAV mode, clicks and the edit button go to an
 * OnMyRouteListener. In any other mode, a row click calls the onClick lambda and the edit button
 * is hidden. setMyroute refills the list in place.
 */
package th.co.midetec.nostramap.favourite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_myplace_myroute.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.model.RouteData

/**
 * setMyroute clears and refills this same ArrayList object, so a list passed to the constructor is
 * changed along with it.
 */
class MyRouteAdapter(
    private var mList: ArrayList<RouteData>,
    private val poiType: MyPlaceAdapter.PoiType = MyPlaceAdapter.PoiType.FAV,
    private val onClick: ((RouteData) -> Unit)? = null
) : RecyclerView.Adapter<MyRouteAdapter.ViewHolder>() {
    /**
     * Only the first listener registered is kept, and later setListener calls are ignored.
     */
    private var listener: OnMyRouteListener? = null
    fun setListener(listener: OnMyRouteListener) {
        if ( this.listener == null ) {
            this.listener = listener
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_myplace_myroute, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
        holder.itemView.setOnClickListener {
            val data = mList[position]
            // In FAV mode only the route id goes to the listener. In other modes the whole
            // RouteData goes to onClick, and nothing happens if onClick is null.
            if (poiType == MyPlaceAdapter.PoiType.FAV) listener?.onMyRouteClickListener(data.id) else onClick?.invoke(data)
        }
        holder.itemView.imb_edit_mpmr?.setOnClickListener {
            listener?.onMyRouteMenuClickListener(mList[position])
        }
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        fun bind() {
            // If the list is empty, the text, icon, background and divider are not set, but the
            // edit-button visibility below still is.
            if (mList.isNotEmpty()) {
                val list = mList[adapterPosition].getstop()
                val travelMode = mList[adapterPosition].travelMode
                // The last stop names the route and the first stop fills the "from" text. A route
                // with no stops shows empty strings for both.
                v.tv_name_fave?.text = list.lastOrNull()?.name ?: ""
                v.tv_sub_description_mpmr.visibility = View.VISIBLE
                v.tv_sub_description_mpmr.setTextColor(
                    ContextCompat.getColor(v.context, R.color.C4C4C4)
                )
                v.tv_sub_description_mpmr.text = String.format(v.context.getString(R.string.from_route), list.firstOrNull()?.name ?: "")
                // Maps travelMode codes 0, 1 and 2 to their route icons. Any other code falls back
                // to the plain location icon.
                when (travelMode) {
                    0 -> v.imv_mp_icon.setImageResource(R.drawable.ic_fav_route_private)
                    1 -> v.imv_mp_icon.setImageResource(R.drawable.ic_fav_route_transport)
                    2 -> v.imv_mp_icon.setImageResource(R.drawable.ic_fav_route_truck)
                    else -> v.imv_mp_icon.setImageResource(R.drawable.ic_fav_location)
                }
                when {
                    itemCount == 1 -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_rounded_12)
                    itemCount != 1 && adapterPosition == 0 -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_top_rounded_12)
                    itemCount != 1 && adapterPosition == itemCount - 1 -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch_bottom_rounded_12)
                    else -> v.background = ContextCompat.getDrawable(v.context, R.drawable.style_listview_group_touch)
                }
                if (adapterPosition == itemCount - 1) {
                    v.divider_mpmr.visibility = View.GONE
                } else {
                    v.divider_mpmr.visibility = View.VISIBLE
                }
            }
            // The edit button is shown only in FAV mode, so in SEARCH mode rows cannot open the
            // route menu.
            if (poiType == MyPlaceAdapter.PoiType.FAV) v.imb_edit_mpmr.visibleView() else v.imb_edit_mpmr.goneView()
        }
    }

    /**
     * Replaces the contents in place rather than assigning a new list, then redraws every row.
     */
    fun setMyroute(myPlace: ArrayList<RouteData>) {
        mList.clear()
        mList.addAll(myPlace)
        notifyDataSetChanged()
    }

    interface OnMyRouteListener {
        fun onMyRouteClickListener(id: String)
        fun onMyRouteMenuClickListener(myRoute: RouteData)
    }
}
