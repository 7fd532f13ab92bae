/*
 * Drives a route-summary bottom sheet. It binds the sheet's views, moves the sheet between hidden,
 * collapsed and expanded states, and fills in time, distance, mode icons and colour bars from
 * either a driving route (RoutesItem plus Route) or a public-transit route (PublicrouteItem).
 * setBottomSheet must run first, because it creates the behavior and looks up every view that the
 * other methods write to. Both fill paths share the same five icon slots, four chevrons and four
 * line bars, and each path sets their visibility itself. Collapsed and hidden state changes go out
 * through BottomSheetRoutingListener, which also supplies transit line colours; newInstance hands
 * out one shared instance.
 */
package th.co.midetec.nostramap.view.bottomSheetRoute

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.model.DirectionsTranItem
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.routing.Route
import java.util.Locale

//BottomSheetRouting is a class for to control the status of bottom sheet
class BottomSheetRouting(private val context: Context) : BottomSheetBehavior.BottomSheetCallback() {
    /**
     * Assigned only in setBottomSheet; collapse, hide, expand and getState throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var bottomSheet: BottomSheetBehavior<View>                          //คำสั่ง in out ของ bottom sheet
    /**
     * Stays null until setListener is called; every use goes through a safe call, so no callback
     * fires and transit colours come back null before that.
     */
    private var listener: BottomSheetRoutingListener? = null                             //listener callback from viewFragment
    private var tvRecRoute : TextView? = null                                            //recommended route title
    private var tvDistance: TextView? = null                                             //distance TextView
    private var tvDistanceTitle :TextView? =null                                            //distance title
    private var tvTime : TextView? = null
    private var tvTimeTitle : TextView? =null                                            //time title
    /**
     * The five icon slots, four chevrons and four line bars below are shared by the driving and
     * transit layouts, so each fill method must set the visibility of every slot it relies on.
     */
    private var imvrouting1: ImageView? = null                                           //car icon
    private var imvrouting2: ImageView? = null                                           //exway icon
    private var imvrouting3: ImageView? = null                                           //imv_stb_bs_routing3
    private var imvrouting4: ImageView? = null                                           //imv_stb_bs_routing4
    private var imvrouting5: ImageView? = null                                           //imv_stb_bs_routing5
    private var reserveTopView: View? = null
    private var imvChevron1: ImageView? = null                                           //imv_stb_bs_routing_chevron1
    private var imvChevron2: ImageView? = null                                           //imv_stb_bs_routing_chevron2
    private var imvChevron3: ImageView? = null                                           //imv_stb_bs_routing_chevron3
    private var imvChevron4: ImageView? = null                                           //imv_stb_bs_routing_chevron4
    private var lineColor1:View? = null                                                  //sv_line_color1
    private var lineColor2:View? = null                                                  //sv_line_color2
    private var lineColor3:View? = null                                                  //sv_line_color3
    private var lineColor4:View? = null                                                  //sv_line_color4

    /**
     * Call this once with the sheet's root view before any other method, because it builds the
     * behavior and caches every child view used later.
     */
    fun setBottomSheet(mSheet: View){                                           //set bottomSheet for Activity
        val contextWrapper = ContextWrapper(context)                             //context
        bottomSheet = BottomSheetBehavior.from(mSheet)                                  //bs = ดึง Id ของ bottomSheet มาใส่
        // Hideable must be true before STATE_HIDDEN is assigned, or the behavior will not accept
        // the hidden state, so the sheet starts out of sight.
        bottomSheet.isHideable = true                                                   //isHideable = true
        bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN                            //state = Hidden
        bottomSheet.setBottomSheetCallback(this)                                        //callback
        // Each lookup stays null if the id is missing from mSheet's layout, and later writes
        // through ?. then have no effect.
        tvDistance = mSheet.findViewById(R.id.tv_stb_bs_routing_distance)               //find TextView Id distance
        tvTime = mSheet.findViewById(R.id.tv_stb_bs_routing_time)                       //find TextView Id Time
        imvrouting1 = mSheet.findViewById(R.id.imv_stb_bs_routing1)                     //find ImageView car Icon
        imvrouting2 = mSheet.findViewById(R.id.imv_stb_bs_routing2)                     //find ImageView Exway imageView2
        imvrouting3 = mSheet.findViewById(R.id.imv_stb_bs_routing3)                     //imageView3
        imvrouting4 = mSheet.findViewById(R.id.imv_stb_bs_routing4)                     //imageView 4
        imvrouting5 = mSheet.findViewById(R.id.imv_stb_bs_routing5)                     //imageView 5
        imvChevron1 = mSheet.findViewById(R.id.imv_stb_bs_routing_chevron1)             //chevron1
        imvChevron2 = mSheet.findViewById(R.id.imv_stb_bs_routing_chevron2)             //chevron2
        imvChevron3 = mSheet.findViewById(R.id.imv_stb_bs_routing_chevron3)             //chevron3
        imvChevron4 = mSheet.findViewById(R.id.imv_stb_bs_routing_chevron4)             //chevron4
        tvRecRoute = mSheet.findViewById(R.id.tv_recommended_route)                     //recommneded route title
        lineColor1 = mSheet.findViewById(R.id.sv_line_color1)                           //imageViewLine
        lineColor2 = mSheet.findViewById(R.id.sv_line_color2)                           //imageViewLine2
        lineColor3 = mSheet.findViewById(R.id.sv_line_color3)                           //imageViewLine3
        lineColor4 = mSheet.findViewById(R.id.sv_line_color4)                           //imageViewLine4
        tvTimeTitle = mSheet.findViewById(R.id.textView15)                              //time title
        tvDistanceTitle = mSheet.findViewById(R.id.textView16)                          //distance title

    }
    /**
     * Only collapsed and hidden are forwarded to the listener; expanded, dragging and settling
     * states are ignored.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {                     //change state bottomsheet
        when(newState){                                                                 //check state bottomsheet
            BottomSheetBehavior.STATE_COLLAPSED -> listener?.onBsRoutingCollapse()      //state collapse
            BottomSheetBehavior.STATE_HIDDEN -> listener?.onBsRoutingHide()             //state hidden
        }
    }
    /**
     * Left empty, but it must be overridden because BottomSheetCallback declares onSlide abstract.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {                       //slide bottom sheet

    }
    fun collapse(){
        // Turning hideable off keeps the user from swiping the sheet away while it is collapsed;
        // hide turns it back on before hiding.
        bottomSheet.isHideable = false                                                  //isHideable = False
        bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED                         //state  = collapse
    }
    /**
     * When the sheet is expanded, dragging or already hidden, this call does nothing, so callers
     * must collapse it first to close it from the expanded state.
     */
    fun hide(){                                                                         //hide only from collapsed state
        if(bottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.isHideable = true
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }
    fun expand(){                                                                        //function to function expand
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Fills the driving layout: titles, time, distance, the toll-road icon and the mode icon and
     * colour. setHastollRoad hides slots three to five and chevrons two to four, and setNaveType
     * leaves only line bar one, so no transit icons from an earlier call stay visible.
     */
    fun setRoutes(routes : RoutesItem?, route : Route){                                  //function to get route to set distance,time...
        val contextWrapper = ContextWrapper(context)                                     //context wrapper
        tvRecRoute?.text = contextWrapper.getString(R.string.recommended_route)          //set tvRecRoute Text Title
        tvTimeTitle?.text = contextWrapper.getString(R.string.time_hour)                 //set time title text
        tvDistanceTitle?.text = contextWrapper.getString(R.string.distance_km)           //set distance title text
        // directions must hold at least one entry, because get(0) is not null-safe on an empty
        // list. Only the first direction's summary is shown, and totallength is divided by 1000
        // before it is formatted.
        val distance  = routes?.directions?.get(0)?.summary?.totallength?.div(1000)
        val hasTollRoad = routes?.hastollroad
        val naveType = route.naveType
        // A missing time falls back to 0.0, which setTotalTime shows as "0:00".
        val timeInSec = routes?.directions?.get(0)?.summary?.totaltime ?: 0.0
        setTotalTime(timeInSec)
        tvDistance?.text = String.format(contextWrapper.getString(R.string.distance_length), distance)
        setHastollRoad(hasTollRoad)
        setNaveType(naveType)
    }

    /**
     * Fills the transit layout from a PublicrouteItem. The title is always purple here. When
     * routes or its directions are null, the icons and line bars keep whatever an earlier call
     * left.
     */
    fun setTransRoutes(routes :PublicrouteItem?){
        val contextWrapper = ContextWrapper(context)                                     //context wrapper
        tvRecRoute?.text = contextWrapper.getString(R.string.recommended_route)          //set tvRecRoute Text Title
        tvTimeTitle?.text = contextWrapper.getString(R.string.time_hour)                 //set time title text
        tvDistanceTitle?.text = contextWrapper.getString(R.string.distance_km)           //set distance title text
        // A null routes gives a null distance, and that null is still passed to String.format.
        val distance = routes?.totallength?.div(1000)
        val totaltime = routes?.totalltime ?: 0.0
        val direction = routes?.directions
        setTotalTime(totaltime)
        tvDistance?.text = String.format(contextWrapper.getString(R.string.distance_length), distance)
        tvRecRoute?.setTextColor(ContextCompat.getColor(context, R.color.purple))
        if (direction != null) {
            setTransNaveType(direction)
        }
    }

    /**
     * Builds one colour and one icon per transit leg in leg order, then drops repeats before
     * handing them to the two display methods. Legs with a null type add null to both lists.
     */
    private fun setTransNaveType(directions : List<DirectionsTranItem?>){
        val colorArrLine = ArrayList<Int?>()
        val directionIconArr = ArrayList<Int?>()
        for (direction in directions){
            val oneNavetype = direction?.type
            val btsColor = direction?.color
            // The colour comes from the listener as a colour resource id. It is null when the type
            // is null, when no listener is set, or when the listener returns null.
            val colorValue = oneNavetype?.let {                                                                  //color สำหรับเส้น
                listener?.getTransNaveColor(oneNavetype, btsColor)
            }
            // Resolves to this class's private getTransNaveIcon, not the listener method of the
            // same name, so the local type-to-drawable table decides the icon.
            val directionIcon = oneNavetype?.let { getTransNaveIcon(it) }
            colorArrLine.add(colorValue)
            directionIconArr.add(directionIcon)
        }
        val arrColorLine = ArrayList<Int?>()
        // The first value is always kept. Each later value is kept only if it matches none of the
        // first five kept entries, and the value at the last index is skipped unless it is also
        // the first. For example, icons for walk, bts, walk, mrt, walk give walk, bts, mrt.
        for ((index ,value) in colorArrLine.withIndex()){
            if(arrColorLine.size == 0){
                arrColorLine.add(value)
            }else{
                if(colorArrLine.size - 1 != index){
                    if(!((arrColorLine.getOrNull(0) == value) || (arrColorLine.getOrNull(1) == value) || (arrColorLine.getOrNull(2) == value) ||
                                (arrColorLine.getOrNull(3) == value) || (arrColorLine.getOrNull(4) == value))){
                        arrColorLine.add(value)
                    }
                }
            }
        }

        val directionIconArry = ArrayList<Int?>()
        // Same filter as the colour list, so for legs walk, bts, walk, mrt, walk the kept icons
        // are walk, bts, mrt. The two lists are filtered separately and their entries may no
        // longer line up.
        for((index,value) in directionIconArr.withIndex()){
            if(directionIconArry.size == 0){
                directionIconArry.add(value)
            }else{
                if(directionIconArr.size - 1 != index){
                    if(!((directionIconArry.getOrNull(0) == value) || (directionIconArry.getOrNull(1) == value) ||
                                (directionIconArry.getOrNull(2) == value) || (directionIconArry.getOrNull(3) == value) ||
                                (directionIconArry.getOrNull(4) == value))){
                        directionIconArry.add(value)
                    }
                }
            }
        }
        setTransLineColor(arrColorLine)
        setTransIcon(directionIconArry)
    }

    /**
     * Entries are drawable resource ids, and a null entry hides its slot. Only the first four
     * entries are read. Each slot from two onward also toggles the chevron before it.
     */
    private fun setTransIcon(iconList :ArrayList<Int?>){
        val icon1 = iconList.getOrNull(0)
        if(icon1 != null){
            imvrouting1?.visibility = View.VISIBLE
            imvrouting1?.setImageDrawable(ContextCompat.getDrawable(context, icon1))
        }else{
            imvrouting1?.visibility = View.GONE
        }

        val icon2 = iconList.getOrNull(1)
        if(icon2 != null){
            imvrouting2?.visibility = View.VISIBLE
            imvChevron1?.visibility = View.VISIBLE
            imvrouting2?.setImageDrawable(ContextCompat.getDrawable(context, icon2))
        }else{
            imvrouting2?.visibility = View.GONE
            imvChevron1?.visibility = View.GONE
        }

        val icon3 = iconList.getOrNull(2)
        if(icon3 != null){
            imvrouting3?.visibility = View.VISIBLE
            imvChevron2?.visibility = View.VISIBLE
            imvrouting3?.setImageDrawable(ContextCompat.getDrawable(context, icon3))
        }else{
            imvrouting3?.visibility = View.GONE
            imvChevron2?.visibility = View.GONE
        }

        // The fourth entry also controls slot five and chevron four. Slot five becomes visible but
        // gets no new drawable here, so it shows whatever image it already had.
        val icon4 = iconList.getOrNull(3)
        if(icon4 != null){
            imvrouting4?.visibility = View.VISIBLE
            imvrouting5?.visibility = View.VISIBLE
            imvChevron3?.visibility = View.VISIBLE
            imvChevron4?.visibility = View.VISIBLE
            imvrouting4?.setImageDrawable(ContextCompat.getDrawable(context, icon4))
        }else{
            imvrouting4?.visibility = View.GONE
            imvrouting5?.visibility = View.GONE
            imvChevron3?.visibility = View.GONE
            imvChevron4?.visibility = View.GONE
        }
    }

    /**
     * Each entry is passed to ContextCompat.getColor, so it must be a colour resource id, not an
     * ARGB value. A null or absent entry hides that bar, and entries after the fourth are ignored.
     */
    private fun setTransLineColor(colorList :ArrayList<Int?>){
        val color1 = colorList.getOrNull(0)
        if(color1 != null){
            lineColor1?.visibility = View.VISIBLE
            lineColor1?.setBackgroundColor(ContextCompat.getColor(context, color1))
        }else{
            lineColor1?.visibility = View.GONE
        }
        val color2 = colorList.getOrNull(1)
        if(color2 != null){
            lineColor2?.visibility = View.VISIBLE
            lineColor2?.setBackgroundColor(ContextCompat.getColor(context, color2))
        }else{
            lineColor2?.visibility = View.GONE
        }
        val color3 = colorList.getOrNull(2)
        if(color3 != null){
            lineColor3?.visibility = View.VISIBLE
            lineColor3?.setBackgroundColor(ContextCompat.getColor(context, color3))
        }else{
            lineColor3?.visibility = View.GONE
        }
        val color4 = colorList.getOrNull(3)
        if(color4 != null){
            lineColor4?.visibility = View.VISIBLE
            lineColor4?.setBackgroundColor(ContextCompat.getColor(context, color4))
        }else{
            lineColor4?.visibility = View.GONE
        }
    }

    /**
     * Shows icon slot one and line bar one and hides bars two to four before the type is matched.
     * A type not listed below leaves the previous icon and colours in place, yet slot one and bar
     * one are still visible.
     */
    private fun setNaveType(naveType: String){
        imvrouting1?.visibility = View.VISIBLE
        lineColor1?.visibility = View.VISIBLE
        lineColor2?.visibility = View.GONE
        lineColor3?.visibility = View.GONE
        lineColor4?.visibility = View.GONE
        // Matching is exact and case-sensitive, unlike the transit icon table. Car, bike and
        // motorcycle share purple, while walk and truck use their own line colours.
        when(naveType){
            "car" -> {
                imvrouting1?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_routdetail_car))
                lineColor1?.setBackgroundColor(ContextCompat.getColor(context, R.color.purple))
                tvRecRoute?.setTextColor(ContextCompat.getColor(context, R.color.purple))
            }
            "bike" -> {
                imvrouting1?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_routdetail_bike))
                lineColor1?.setBackgroundColor(ContextCompat.getColor(context, R.color.purple))
                tvRecRoute?.setTextColor(ContextCompat.getColor(context, R.color.purple))
            }
            "walk"->{
                imvrouting1?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_routdetail_walk))
                lineColor1?.setBackgroundColor(ContextCompat.getColor(context, R.color.walkLine))
                tvRecRoute?.setTextColor(ContextCompat.getColor(context, R.color.walkLine))
            }
            "truck" -> {
                imvrouting1?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_routdetail_truck))
                lineColor1?.setBackgroundColor(ContextCompat.getColor(context, R.color.truckLine))
                tvRecRoute?.setTextColor(ContextCompat.getColor(context, R.color.truckLine))
            }
            "motorcycle"->{
                imvrouting1?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_routdetail_motorcyc))
                lineColor1?.setBackgroundColor(ContextCompat.getColor(context, R.color.purple))
                tvRecRoute?.setTextColor(ContextCompat.getColor(context, R.color.purple))
            }
        }
    }
    /**
     * Splits seconds into whole minutes and leftover seconds as "m:ss". For example, 3725.0 gives
     * 3725 / 60 = 62.08, truncated to 62, and 3725 % 60 = 5, padded to "05", so the text is
     * "62:05". Minutes are not wrapped into hours.
     */
    private fun setTotalTime(timeInSec : Double){
        val timeInMin = timeInSec / 60
        val restOfTime = timeInSec % 60
        val restOfTimeInt = restOfTime.toInt()
        val timeFormatted = timeInMin.toInt().toString() +":" + if(restOfTimeInt <10) "0$restOfTimeInt" else restOfTimeInt.toString()
        tvTime?.text = timeFormatted
    }

    private fun setHastollRoad(hastollroad : String?){
        // Only the exact string "TRUE" counts. Null, "true" or any other value hides the toll icon
        // and its chevron.
        if(hastollroad == "TRUE"){
            imvChevron1?.visibility = View.VISIBLE
            imvrouting2?.visibility = View.VISIBLE
            imvrouting2?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_routdetail_exway))
        }else{
            imvChevron1?.visibility = View.GONE
            imvrouting2?.visibility = View.GONE
        }

        // Slots three to five and chevrons two to four are always hidden, so a driving route shows
        // at most the mode icon and the toll icon.
        imvChevron2?.visibility = View.GONE
        imvChevron3?.visibility = View.GONE
        imvChevron4?.visibility = View.GONE
        imvrouting3?.visibility = View.GONE
        imvrouting4?.visibility = View.GONE
        imvrouting5?.visibility = View.GONE
    }

    /**
     * Returns a BottomSheetBehavior state constant, for example STATE_HIDDEN right after
     * setBottomSheet.
     */
    fun getState() :Int{                                        //get bottom sheet state
        return bottomSheet.state
    }
    fun setListener(listener: BottomSheetRoutingListener){      //set bottomsheet listener
        this.listener = listener
    }
    /**
     * The first two methods are called from onStateChanged. getTransNaveColor feeds the transit
     * line bars and must return a colour resource id or null. getTransNaveIcon is not called
     * anywhere here.
     */
    interface BottomSheetRoutingListener{                       //interface bottomsheetlistener
        fun onBsRoutingHide()
        fun onBsRoutingCollapse()
        fun getTransNaveColor(naveType :String, btsColor : String?) : Int?
        fun getTransNaveIcon(naveType :String): Int?
    }

    companion object {                                          //create instance of Bottom sheet routing
        /**
         * Volatile makes a newly stored instance visible to other threads before they read
         * INSTANCE outside the lock.
         */
        @Volatile
        private var INSTANCE : BottomSheetRouting? = null
        /**
         * Double-checked locking creates at most one instance, built on the application context.
         * After that the context argument is ignored. Before that, a null context throws at
         * context!!.
         */
        fun newInstance(context: Context?): BottomSheetRouting {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BottomSheetRouting( context!!.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Type matching ignores case under the default locale. Any unlisted type, and null, maps to
     * the train icon, so this never returns null.
     */
    private fun getTransNaveIcon(naveType: String?):Int {
        return when (naveType?.lowercase(Locale.getDefault())){
            "mrt" -> R.drawable.ic_routdetail_mrt
            "arl" -> R.drawable.ic_routdetail_airportlink
            "bts" -> R.drawable.ic_routdetail_bts
            "brt" -> R.drawable.ic_routdetail_brt
            "boat"-> R.drawable.ic_routdetail_boat
            "walk" -> R.drawable.ic_routdetail_walk
            "air" -> R.drawable.ic_routdetail_plane
            "bus", "bmta" -> R.drawable.ic_routdetail_bus
            else ->{
                R.drawable.ic_routdetail_train
            }
        }
    }
}
