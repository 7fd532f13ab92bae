/*
 * Shows a route's turn-by-turn direction items as a list, one row per item, with text, a formatted
 * distance, a maneuver icon and a click that reports the row to a RouteListListener. Icons for
 * depart and stop maneuvers are numbered by position through two lists kept for the adapter's
 * lifetime, so the numbering depends on the order in which rows are bound. The stop count given at
 * construction decides whether stop rows all show the destination pin. The start, destination and
 * progress setters store their values and ask the RecyclerView to rebind rows.
 */
package th.co.midetec.nostramap.routing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.FeaturesItemDirections
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.RouteStop

class RoutePartListAdapter(
    private val features: List<FeaturesItemDirections>?,
    private val stopLocation: ArrayList<RouteStop>?

    )
    : RecyclerView.Adapter<RoutePartListAdapter.RoutePathListViewHolder>() {

    private var isShowStartProgress: Boolean = false
    private var isShowDestProgress: Boolean = false
    private var listener: RouteListListener? = null
    private val ROUTE_START = "ROUTE_START"
    private val ROUTE_END = "ROUTE_DESTINATION"
    private var tag = ""
    private var start: IdenResult? = null
    private var destination: IdenResult? = null
    /**
     * The stop count is fixed at construction, and a null stop list counts as 0. Since 0 never
     * equals 2, that case takes the numbered-pin path.
     */
    private val stopPoi = stopLocation?.size ?: 0
    /**
     * Positions of stop rows already numbered, in ascending order. getIconPinStartStop fills it,
     * and it is never cleared.
     */
    private val stopIndex = arrayListOf<Int>()
    /**
     * The same bookkeeping for depart rows after the first, filled by getIconPinDepart.
     */
    private val departIndex = arrayListOf<Int>()

    private var stopIcon = 0

    fun setListener(listener: RouteListListener) {
        this.listener = listener
    }


    /**
     * Every row uses the same layout, so there is a single view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoutePathListViewHolder {

        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.view_route_private_direction,parent,false)
        return RoutePathListViewHolder(view)
    }

    /**
     * The row count follows the directions list only, and a null list shows no rows.
     */
    override fun getItemCount(): Int {

        return features?.size ?: 0

    }

    override fun onBindViewHolder(holder: RoutePathListViewHolder, position: Int) {
        holder.bindRoutePath(position)
    }

    inner class RoutePathListViewHolder(
        val itemView: View
    ) : RecyclerView.ViewHolder(itemView),View.OnClickListener {

        override fun onClick(v: View?) {

        }

        /**
         * Text, distance and icon come from the row's own item, but the coordinates come from pos.
         * The method then replaces the row's click listener so that a recycled view reports the
         * current row's values.
         */
        fun bindRoutePath(position: Int){
            features?.let { features ->

                // The click location is taken from the previous direction item
                val pos = if (position == 0){
                    position
                }else{
                    position - 1
                }

                val maneuverText = features[position].attribute?.maneuvertype
                val directionText = features[position].attribute?.text
                val directionDistance = features[position].attribute?.length

                // This stays empty when the distance is null, so a recycled row shows no stale
                // length.
                var length = ""

                itemView.findViewById<TextView>(R.id.tv_route_direction_text).text = directionText


                // The final row hides its length with INVISIBLE, which keeps its layout space, and
                // its click passes an empty length.
                if (features.size - 1 == position){
                    itemView.findViewById<TextView>(R.id.tv_route_direction_length).visibility = View.INVISIBLE
                }else{
                    itemView.findViewById<TextView>(R.id.tv_route_direction_length).visibility = View.VISIBLE
                    if (directionDistance !== null){

                        // Example: 2500 is divided to 2.5 and shown with the km format, while 850
                        // goes to the metre format unchanged.
                        length = if (directionDistance >= 1000){
                            val unit = itemView.context.getString(R.string.distance_length_km)
                            String.format(unit, directionDistance / 1000.0)
                        }else{
                            val unit = itemView.context.getString(R.string.distance_length_m)
                            String.format(unit, directionDistance)
                        }
                    }
                    itemView.findViewById<TextView>(R.id.tv_route_direction_length).text = length

                }

                // This runs on every bind, so depart and stop rows update the numbering lists as a
                // side effect.
                val iconImg = getManeuverImg(
                    maneuverText,
                    position

                )
                itemView.findViewById<ImageView>(R.id.imv_route_direction_maneuver_type)
                    .setImageDrawable(ContextCompat.getDrawable(itemView.context, iconImg))

                val x = features[pos].point?.x
                val y = features[pos].point?.y

                // Coordinates are read as Web Mercator, and the !! operators throw
                // NullPointerException if either one is missing.
                val point2 = Point(x!!, y!!, SpatialReferences.getWebMercator())

                val isLast = if (features.size -1 == position){ true }else{ false }

                itemView.findViewById<ConstraintLayout>(R.id.v_list_direction).setOnClickListener(
                    object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            // Sends the values captured at bind time, and nothing is sent while no
                            // listener has been set.
                            listener?.onDirectionClick(iconImg, directionText,length,point2,isLast)

                        }

                    }
                )

            }

        }
    }

    interface RouteListListener{
        fun onDirectionClick(iconImg:Int?,directionText:String?,length:String?, point: Point?,isLast:Boolean?)
    }

    /**
     * notifyDataSetChanged rebinds every row, which reruns the icon numbering against the existing
     * lists.
     */
    fun setStartPoint(idenResult: IdenResult,tag:String){
        this.tag = tag
        this.start = idenResult
        notifyDataSetChanged()
    }

    fun setEndPoint(idenResult: IdenResult){
        this.destination = idenResult
        notifyDataSetChanged()
    }

    /**
     * Only row 0 is rebound here, while the destination progress methods target row 1.
     */
    fun hideStartProgress() {
        isShowStartProgress = false
        notifyItemChanged(0)
    }

    fun showStartProgress() {
        isShowStartProgress = true
        notifyItemChanged(0)
    }

    fun hideDestProgress() {
        isShowDestProgress = false
        notifyItemChanged(1)
    }

    fun showDestProgress() {
        isShowDestProgress = true
        notifyItemChanged(1)
    }

    /**
     * Maps ArcGIS direction maneuver type strings to drawables, and null or unlisted types fall
     * back to the straight icon.
     */
    fun getManeuverImg(maneuverText:String?,position: Int): Int {

        return when(maneuverText){
            "esriDMTDepart" -> { if (position == 0){
                R.drawable.icon_viewdirection_private_currentlocation
            }else{
                getIconPinDepart(position)
            }}
            "esriDMTTurnRightLeft" -> R.drawable.icon_viewdirection_rightleft

            "esriDMTBearLeft" -> R.drawable.icon_viewdirection_leftcurve

            "esriDMTRampLeft" -> R.drawable.icon_viewdirection_rampleft

            "esriDMTBearRight" -> R.drawable.icon_viewdirection_rightcurve

            "esriDMTTurnLeftLeft" -> R.drawable.icon_viewdirection_turnleftleft

            "esriDMTForkRight" -> R.drawable.icon_viewdirection_forkright

            "esriDMTSharpRight" -> R.drawable.icon_viewdirection_sharpright

            "esriDMTUTurn" -> R.drawable.icon_viewdirection_uturnright

            "esriDMTForkLeft" -> R.drawable.icon_viewdirection_forkleft

            "esriDMTTurnLeft" -> R.drawable.icon_viewdirection_turnleft

            "esriDMTRoundabout" -> R.drawable.icon_viewdirection_roundabout

            "esriDMTStop"-> {
                stopIcon = getIconPinStartStop(position)
                stopIcon
            }

            "esriDMTStraight" -> R.drawable.icon_viewdirection_straight

            "esriDMTRampRight" -> R.drawable.icon_viewdirection_rampright

            "esriDMTSharpLeft" -> R.drawable.icon_viewdirection_sharpleft

            "esriDMTTurnRightRight" -> R.drawable.icon_viewdirection_turnrightright

            "esriDMTTurnLeftRight" -> R.drawable.icon_viewdirection_leftright

            "esriDMTTurnRight" -> R.drawable.icon_viewdirection_turnright

            else -> R.drawable.icon_viewdirection_straight

        }

    }

    // Numbers intermediate stops in the order their positions are first seen
    private fun getIconPinStartStop(position: Int): Int {

        // With exactly two stops, every stop maneuver gets the destination pin; otherwise only the
        // last row does.
        return if (stopPoi == 2) {
            R.drawable.icon_viewdirection_private_destination
        } else {
            if (features?.lastIndex == position) {
                R.drawable.icon_viewdirection_private_destination
            } else {
                // Example: binding stop rows 4 then 9 gives [4, 9] and pins no1 and no2. Rebinding
                // row 4 adds nothing and keeps no1, and any position beyond the second gets no3.
                if (stopIndex.size == 0) {
                    stopIndex.add(position)
                } else if (position > stopIndex.last()) {
                    stopIndex.add(position)
                }
                if (position == stopIndex.getOrNull(0)) {
                    R.drawable.poi_no1
                } else if (position == stopIndex.getOrNull(1)) {
                    R.drawable.poi_no2
                } else {
                    R.drawable.poi_no3
                }
            }
        }

    }

    /**
     * Numbers depart rows in the same way with its own list. Position 0 never reaches here because
     * getManeuverImg handles it first.
     */
    private fun getIconPinDepart(position: Int): Int {

        if (departIndex.size == 0) {
            departIndex.add(position)
        } else if (position > departIndex.last()) {
            departIndex.add(position)
        }

        return if (position == departIndex.getOrNull(0)) {
            R.drawable.poi_no1
        } else if (position == departIndex.getOrNull(1)) {
            R.drawable.poi_no2
        } else {
            R.drawable.poi_no3
        }

    }




}
