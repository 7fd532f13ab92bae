/*
 * Backs a RecyclerView of route points, where row 0 is the origin, the last row is the destination
 * and any rows between are stops. Row taps pass the row index and a SearchType to onGetLocation.
 * The add/delete button and drag moves change data, and onRequestRoute is called once every row
 * has a location. onChangeMode cuts data down to its two endpoints and keeps the full list in
 * tempData, then puts it back later. After a drag, onDrop publishes "reset" on RXBus, and every
 * bound holder listens for it to restore its normal look.
 */
package th.co.midetec.nostramap.routing

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import java.util.Collections
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.RXBus
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.model.LocationRouteData
import th.co.midetec.nostramap.model.RouteStop
import th.co.midetec.nostramap.search.SearchType

class LocationRouteAdapter(
    private val onGetLocation: (Int, SearchType) -> Unit,
    private val onRequestRoute: () -> Unit
) : RecyclerView.Adapter<LocationRouteAdapter.LocationRouteHolder>(),
    CustomItemTouchHelperListener {
    /**
     * Rows in display order; callers may read it directly, but changes should go through the
     * adapter so notifications fire.
     */
    val data = arrayListOf<LocationRouteData>()

    /**
     * Copy of the full list while a non-truck/private mode shows only the endpoints; empty at
     * other times.
     */
    private val tempData = arrayListOf<LocationRouteData>()
    /**
     * Once the list holds this many rows, the last row's add button becomes a delete button.
     */
    val maxSize = 5
    private var isShowAllEditButton = true
    private var isEnableClick = true

    /**
     * Scale values read from the first row bound, before any touch scaling; setUnTouchMode
     * restores them.
     */
    private var iconScaleX: Float? = null
    private var iconScaleY: Float? = null
    private var txtScaleX: Float? = null
    private var txtScaleY: Float? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationRouteHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.route_item_layout, parent, false)
        return LocationRouteHolder(view)
    }

    override fun onBindViewHolder(holder: LocationRouteHolder, position: Int) {
        holder.onBind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setEnableClick(isEnable: Boolean) {
        isEnableClick = isEnable
    }

    /**
     * Builds one RouteStop per row that has a location, in row order, so rows still showing the
     * hint are skipped; a missing coordinate becomes 0.0.
     */
    val stop: ArrayList<RouteStop> get() {
        val stops = arrayListOf<RouteStop>()
        data.map {
            if (it.location != null) {
                stops.add(
                    RouteStop(
                        it.title,
                        it.location?.lat ?: 0.0,
                        it.location?.lon ?: 0.0
                    )
                )
            }
        }
        return stops
    }

    /**
     * Returns a new list holding only the rows that have a location; data itself is not changed.
     */
    fun getRouteForSaveFavorite(): MutableList<LocationRouteData> {
        return data.filter {
            it.location != null
        }.toMutableList()
    }

    /**
     * Replaces every row but leaves tempData as it is.
     */
    fun updateData(dataUpdate: ArrayList<LocationRouteData>) {
        data.clear()
        data.addAll(dataUpdate)
        notifyDataSetChanged()
    }

    /**
     * For example, 4 rows in "private" mode switching to another mode: tempData takes all 4 and
     * data keeps rows 0 and 3; switching back restores all 4. With 2 or fewer rows nothing is kept
     * aside. onRequestRoute is called in every case, valid or not.
     */
    fun onChangeMode(mode: String) {
        if (mode != "truck" && mode != "private") {
            // Other modes keep only the origin and the destination
            isShowAllEditButton = false
            if (data.size > 2) {
                tempData.clear()
                tempData.addAll(data)
                data.clear()
                data.add(tempData.first())
                data.add(tempData.last())
            }
        } else {
            isShowAllEditButton = true
            if (tempData.isNotEmpty()) {
                data.clear()
                data.addAll(tempData)
                tempData.clear()
            }
        }
        notifyDataSetChanged()
        onRequestRoute()
    }

    /**
     * True only when every row has a location; an empty list also gives true.
     */
    fun isValidateRoute(): Boolean {
        var isNotEmpty = true
        data.map {
            if (it.location == null) {
                isNotEmpty = false
            }
        }
        return isNotEmpty
    }

    fun isValidateNavigation(): Boolean {
        return data.size > 1
    }

    /**
     * While endpoints are shown, tempData is not empty and data has two rows, so index 0 updates
     * the stored origin and any other index updates the stored destination. Outside that mode
     * tempData is empty and is skipped.
     */
    fun updateData(newData: LocationRouteData, index: Int) {
        data[index] = newData
        if (index < tempData.size) {
            tempData[if (index == 0) 0 else tempData.lastIndex] = newData
        }
        notifyDataSetChanged()

    }

    /**
     * Called for each step of a drag, swapping neighbouring rows one position at a time.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Copies the new endpoints into tempData so that restoring the full list keeps the dragged
     * origin and destination.
     */
    override fun onDrop() {
        if (tempData.isNotEmpty()) {
            tempData[0] = data.first()
            tempData[tempData.lastIndex] = data.last()
        }
        if (isValidateRoute()) {
            onRequestRoute()
        }
        // Every subscribed holder gets this and rebinds with its normal scale and background.
        RXBus.instant.publish("reset")

    }


    inner class LocationRouteHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * One RXBus subscription per holder, replaced on every bind so a recycled holder never
         * listens twice.
         */
        private var resetDisposable: Disposable? = null

        /**
         * Enlarges icon and label by 5% and gives the row a white background; both Y scales are
         * worked out from the X scale, so 1.0 becomes 1.05.
         */
        private fun setTouchMode() {
            val context = itemView.context
            itemView.findViewById<ImageView>(R.id.img_cursor).scaleX =
                itemView.findViewById<ImageView>(R.id.img_cursor).scaleX.times(1.05f)
            itemView.findViewById<ImageView>(R.id.img_cursor).scaleY =
                itemView.findViewById<ImageView>(R.id.img_cursor).scaleX.times(1.05f)
            itemView.findViewById<TextView>(R.id.tv_source_location).scaleX =
                itemView.findViewById<TextView>(R.id.tv_source_location).scaleX.times(1.05f)
            itemView.findViewById<TextView>(R.id.tv_source_location).scaleY =
                itemView.findViewById<TextView>(R.id.tv_source_location).scaleX.times(1.05f)
            itemView.background =
                ContextCompat.getDrawable(context, android.R.color.white)
        }

        /**
         * Falls back to 0f when no scale has been captured yet.
         */
        internal fun setUnTouchMode() {
            itemView.findViewById<ImageView>(R.id.img_cursor).scaleX = iconScaleX ?: 0f
            itemView.findViewById<ImageView>(R.id.img_cursor).scaleY = iconScaleY ?: 0f
            itemView.findViewById<TextView>(R.id.tv_source_location).scaleX = txtScaleX ?: 0f
            itemView.findViewById<TextView>(R.id.tv_source_location).scaleY = txtScaleY ?: 0f

            val context = itemView.context
            itemView.background =
                ContextCompat.getDrawable(context, android.R.color.transparent)
        }

        @SuppressLint("ResourceType")
        fun onBind(itemData: LocationRouteData, index: Int) {

            // Runs once per adapter, because the fields are shared by all holders.
            if (iconScaleX == null && iconScaleY == null) {
                iconScaleX = itemView.findViewById<ImageView>(R.id.img_cursor).scaleX
                iconScaleY = itemView.findViewById<ImageView>(R.id.img_cursor).scaleY
                txtScaleX = itemView.findViewById<TextView>(R.id.tv_source_location).scaleX
                txtScaleY = itemView.findViewById<TextView>(R.id.tv_source_location).scaleY
            }

            val context = itemView.context
            val disposeList = mutableListOf<Disposable>()

            resetDisposable?.dispose()
            // On "reset", restores the normal look and rebinds every row.
            resetDisposable = RXBus.instant.listen(String::class.java).run {
                subscribe {
                    if (it == "reset") {
                        disposeList.clear()
                        setUnTouchMode()
                        notifyDataSetChanged()
                    }
                }
            }


            itemView.findViewById<TextView>(R.id.tv_source_location).text =
                itemData.title
            // The origin row searches a start, the last row a destination, the rows between a stop.
            val searchType = when (index) {
                0 -> SearchType.ROUTE_SEARCH_START
                data.lastIndex -> SearchType.ROUTE_SEARCH_DESTINATION
                else -> SearchType.ROUTE_CURRENT
            }
            itemView.onSingleClick { onGetLocation.invoke(index, searchType) }
            // Gray marks a row that still has no location.
            val iconTextColor =
                if (itemData.location != null) R.color.black
                else R.color.gray6
            iconTextColor.let {
                itemView.findViewById<TextView>(R.id.tv_source_location)
                    .setTextColor(ContextCompat.getColor(context, it))
            }
            // Example with 3 rows: row 0 shows delete, row 1 shows delete, row 2 shows add. With
            // one row, row 0 shows add.
            var icon = R.drawable.ic_routing_addpoi
            if (index == 0) {
                visibleView(itemView.findViewById(R.id.route_under_line))
                icon = if (data.size == 1) {
                    R.drawable.ic_routing_addpoi
                } else {
                    R.drawable.ic_routing_deletepoi

                }
                itemView.findViewById<ImageView>(R.id.img_add_or_delete).background =
                    ContextCompat.getDrawable(context, icon)
            } else if (index == data.lastIndex) {
                icon =
                    if (data.size == maxSize) R.drawable.ic_routing_deletepoi else R.drawable.ic_routing_addpoi
                itemView.findViewById<ImageView>(R.id.img_add_or_delete).background =
                    ContextCompat.getDrawable(context, icon)
                // The last row has nothing after it, so it has no connecting underline.
                goneView(itemView.findViewById(R.id.route_under_line))
            } else {
                visibleView(itemView.findViewById(R.id.route_under_line))
                itemView.findViewById<ImageView>(R.id.img_add_or_delete).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_routing_deletepoi)
            }

            // The origin's button appears only with more than 2 rows, so deleting it still leaves
            // two endpoints; in trimmed modes no row has a button.
            if (isShowAllEditButton) {
                if (index != 0) {
                    visibleView(itemView.findViewById(R.id.add_or_delete_layout))
                } else {
                    if (data.size > 2) {
                        visibleView(itemView.findViewById(R.id.add_or_delete_layout))
                    } else {
                        goneView(itemView.findViewById(R.id.add_or_delete_layout))
                    }
                }
            } else {
                goneView(itemView.findViewById(R.id.add_or_delete_layout))
            }

            // The last-row case is checked first, so a single row gets the destination marker. A
            // middle row looks up its drawable by name, for example index 2 gives ic_routing_poi2;
            // if no such name exists, getIdentifier returns 0.
            val resDrawable = when (index) {
                data.lastIndex -> {
                    R.drawable.ic_routing_destination
                }
                0 -> {
                    R.drawable.ic_routing_current
                }
                else -> {
                    context.resources.getIdentifier("ic_routing_poi$index", "drawable", context.packageName)
                }
            }

            itemView.findViewById<ImageView>(R.id.img_cursor).apply {
                background =
                    ContextCompat.getDrawable(context, resDrawable)
            }

            // The index is the one captured at bind time; notifyDataSetChanged after every change
            // rebinds all rows, so the captured indexes match the new list.
            itemView.findViewById<ConstraintLayout>(R.id.add_or_delete_layout).apply {
                onSingleClick {
                    if (isEnableClick) {
                        // On the last row: below maxSize it adds a hint row with no location, so
                        // no route is requested; at maxSize, for example 5 rows, it removes that
                        // row, leaving 4, and asks for a route if all 4 have locations.
                        if (index == data.lastIndex) {
                            if (data.size < maxSize) {
                                val locationTitle = context.getString(R.string.location_routing_hint)
                                val newItem = LocationRouteData(locationTitle)
                                data.add(newItem)
                            } else {
                                data.removeAt(index)
                                if (isValidateRoute()) {
                                    onRequestRoute()
                                }
                            }
                            notifyDataSetChanged()
                        } else {
                            // Removing a row also moves the destination role to whichever row is
                            // now last.
                            data.removeAt(index)
                            notifyDataSetChanged()
                            if (isValidateRoute()) {
                                onRequestRoute()
                            }
                        }
                    }
                }
            }
        }
    }
}
