/*
 * Feeds a RecyclerView with one row per public-transport direction step from the features list,
 * all rows using the same view_route_transport_direction layout. Binding fills the title and icon
 * of every row. Every row except the last also gets a time/distance detail text and a coloured
 * left line, using icon and colour ids from the RouteTransListListener, which fall back to 0 when
 * no listener is set. Tapping a row turns the step's x/y into a WGS84 Point and reports icon,
 * title, detail, point and a last-row flag back to the listener. The start/destination setters and
 * the progress toggles store state, then ask the RecyclerView to rebind all rows or only row 0 or
 * row 1.
 */
package th.co.midetec.nostramap.routing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.DirectionsTranItem
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.RouteStop

/**
 * Both lists may be null. A null features list yields zero rows, and stopLocation is read only for
 * its size, which feeds stopPoi.
 */
class RouteTransPartListAdapter(
    private val features: List<DirectionsTranItem?>?,
    private val stopLocation: ArrayList<RouteStop>?
) :
    RecyclerView.Adapter<RouteTransPartListAdapter.RoutePathListViewHolder>() {

    /**
     * Set through setListener and read at bind time for icon and colour ids and at tap time for
     * the callback, so icon and colour from a listener set later only appear once a row is
     * rebound.
     */
    private var listener: RouteTransListListener? = null
    private var tag: String = ""
    private var start: IdenResult? = null
    private var destination: IdenResult? = null
    private val ROUTE_START = "ROUTE_START"
    private val ROUTE_END = "ROUTE_DESTINATION"
    /**
     * Toggled by the show/hide progress methods; each change rebinds row 0 for the start flag or
     * row 1 for the destination flag.
     */
    private var isShowStartProgress = false
    private var isShowDestProgress = false
    /**
     * Number of stops, or 0 when stopLocation is null; getIconPinStartStop compares poi against
     * stopPoi - 1.
     */
    private val stopPoi = stopLocation?.size ?: 0
    /**
     * Counter used by getIconPinStartStop; it starts at 1 and grows by one each time a numbered
     * pin is returned.
     */
    private var poi = 1
    /**
     * Computed once at construction, so getItemCount and the last-row checks keep this size even
     * if the passed list later changes size.
     */
    private val itemCount = features?.size ?: 0

    fun setListener(listener: RouteTransListListener) {
        this.listener = listener
    }

    /**
     * The adapter calls the two lookup methods while binding each row and calls
     * onClickListDirections when a row is tapped.
     */
    interface RouteTransListListener {
        fun onClickListDirections(
            icon: Int?,
            text: String?,
            detail: String?,
            point: Point?,
            isLast: Boolean?
        )

        /**
         * Return drawable and colour resource ids for a step's type (and colour string); a null
         * result becomes 0 in bindRoutePath.
         */
        fun getTransNaveIconAdapter(naveType: String?): Int?
        fun getTransNaveColorAdapter(naveType: String?, btsColor: String?): Int?
    }

    inner class RoutePathListViewHolder(val itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        override fun onClick(v: View?) {

        }


        /**
         * Reads features[position] for the type, colour and start text; nothing is bound when
         * features is null.
         */
        fun bindRoutePath(position: Int) {

            features?.let {
                val naveType = features?.get(position)?.type
                val color = features?.get(position)?.color
                val text = features?.get(position)?.starttext
                val icon: Int = listener?.getTransNaveIconAdapter(naveType) ?: 0
                var detail = ""

                // The final step is shown as an arrival row: only title and icon, with the detail
                // text and left line hidden, and detail stays empty for the click callback.
                if (itemCount - 1 == position) {
                    itemView.findViewById<TextView>(R.id.tv_list_transport_title).text = text
                    itemView.findViewById<ImageView>(R.id.imv_list_transport_direction)
                        .setImageDrawable(ContextCompat.getDrawable(itemView.context, icon))
                    itemView.findViewById<TextView>(R.id.tv_list_transport_detail).visibility =
                        View.INVISIBLE
                    itemView.findViewById<View>(R.id.line_left_transport_direction).visibility =
                        View.INVISIBLE
                } else {
                    val length = features?.get(position)?.length
                    val duration = features?.get(position)?.time ?: 0.0
                    // The time is split into whole sixties and a remainder, e.g. 135 gives hr 2
                    // and min 15, which the hour formats show as "2.15".
                    val hr = (duration / 60).toInt()
                    val min = (duration % 60).toInt()
                    val colorLeft = listener?.getTransNaveColorAdapter(naveType, color) ?: 0

                    itemView.findViewById<TextView>(R.id.tv_list_transport_title).text = text
                    // Without a length the detail text stays empty.
                    if (length != null) {
                        // Branch order decides the format: hour formats need hr >= 1 and km
                        // formats need length >= 1000. For example, length 400 with time 20 gives
                        // hr 0 and reaches the minutes-only branch, so only a negative length
                        // reaches else.
                        when {
                            length >= 1000 && hr >= 1 -> detail = String.format(
                                itemView.context.getString(R.string.text_call_out_hr_km),
                                hr.toString() + "." + min.toString(),
                                length / 1000
                            )
                            length < 1000 && hr >= 1 -> detail = String.format(
                                itemView.context.getString(R.string.text_call_out_hr_m),
                                hr.toString() + "." + min.toString(),
                                length
                            )
                            length >= 1000 && hr < 1 -> detail = String.format(
                                itemView.context.getString(R.string.text_call_out_m_km),
                                min.toString(),
                                length / 1000
                            )
                            length >= 0 -> detail = String.format(
                                itemView.context.getString(R.string.text_call_out_m),
                                min.toString()
                            )
                            else -> detail = String.format(
                                itemView.context.getString(R.string.text_call_out_m_m),
                                min.toString(),
                                length
                            )
                        }

                    }

                    itemView.findViewById<TextView>(R.id.tv_list_transport_detail).text =
                        detail
                    // A recycled holder may have been hidden as the last item
                    itemView.findViewById<TextView>(R.id.tv_list_transport_detail).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.imv_list_transport_direction)
                        .setImageDrawable(ContextCompat.getDrawable(itemView.context, icon))
                    // The left line is tinted with the colour id that the listener returns for
                    // this step's type and colour string.
                    itemView.findViewById<View>(R.id.line_left_transport_direction)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                itemView.context,
                                colorLeft
                            )
                        )
                    itemView.findViewById<View>(R.id.line_left_transport_direction).visibility =
                        View.VISIBLE
                }
                // The handler looks features up again at tap time but uses the icon, text and
                // detail captured during this bind.
                itemView.findViewById<ConstraintLayout>(R.id.v_list_transport_direction)
                    .setOnClickListener {
                        features?.get(position)?.let { list ->
                            val point = list.point
                            val doubleX = point?.x!!
                            val doubleY = point?.y!!
                            // The step's raw x/y are wrapped as a WGS84 point before they reach
                            // the listener.
                            val spatialReferenceWgs84 = SpatialReferences.getWgs84()
                            val pointT =
                                Point(
                                    doubleX,
                                    doubleY, spatialReferenceWgs84
                                )
                            // The last argument tells the listener whether the tapped row is the
                            // arrival row.
                            listener?.onClickListDirections(
                                icon,
                                text,
                                detail,
                                pointT,
                                itemCount - 1 == position
                            )
                        }
                    }
            }


        }
    }

    /**
     * viewType is not used, so every row is inflated from the same layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RoutePathListViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.view_route_transport_direction,
                    parent,
                    false
                )
        return RoutePathListViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    override fun onBindViewHolder(
        holder: RoutePathListViewHolder,
        position: Int
    ) {
        holder.bindRoutePath(position)
    }

    /**
     * Stores the start result and tag, then rebinds every row.
     */
    fun setStartPoint(
        idenResult: IdenResult,
        tag: String
    ) {
        this.tag = tag
        this.start = idenResult
        notifyDataSetChanged()
    }

    fun setEndPoint(idenResult: IdenResult) {
        this.destination = idenResult
        notifyDataSetChanged()
    }

    /**
     * Start progress is tied to row 0, so only that row is rebound.
     */
    fun hideStartProgress() {
        isShowStartProgress = false
        notifyItemChanged(0)
    }

    fun showStartProgress() {
        isShowStartProgress = true
        notifyItemChanged(0)
    }

    /**
     * Destination progress is tied to row 1.
     */
    fun hideDestProgress() {
        isShowDestProgress = false
        notifyItemChanged(1)
    }

    fun showDestProgress() {
        isShowDestProgress = true
        notifyItemChanged(1)
    }

    /**
     * The stopPoi - 1 branch is checked first, and the numbered pins advance poi. For example,
     * with 4 stops, successive calls return poi_1, then poi_2, and then poi equals 3 = stopPoi -
     * 1, so the destination icon is returned from then on.
     */
    @DrawableRes
    private fun getIconPinStartStop(): Int {
        return when (poi) {
            stopPoi - 1 -> R.drawable.icon_viewdirection_private_destination
            1 -> {
                this.poi += 1
                R.drawable.poi_1
            }
            2 -> {
                this.poi += 1
                R.drawable.poi_2
            }
            3 -> {
                this.poi += 1
                R.drawable.poi_3
            }
            else -> R.drawable.icon_viewdirection_private_destination
        }
    }
}
