/*
 * Drives a three-row favourites screen: row 0 shows the home and work cards, row 1 the saved-place
 * list and row 2 the saved-route list, and each list row has its own nested adapter. The outer
 * adapter keeps the home, work, place and route lists in mutable fields. Its update methods
 * replace those lists, push them into the nested adapters and call notifyDataSetChanged so the
 * rows rebind. Taps from the cards, and from the nested adapters (which report back through this
 * class as their listener), are forwarded to an OnFavoriteListener. Route taps are the exception
 * and go to the onClickRoute lambda; every listener forward is a null-safe call, so taps before
 * setListener do nothing.
 */
package th.co.midetec.nostramap.favourite

import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.invisibleView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.favourite.TempPlace

class FavouriteFmAdapter(

    private var faveList: List<TempPlace>,
    private var home: List<TempPlace>,
    private var work: List<TempPlace>,
    private var route: ArrayList<RouteData>?,
    private val onClickRoute: (String)-> Unit
) :

    RecyclerView.Adapter<FavouriteFmAdapter.ViewHolder>(), MyPlaceAdapter.OnMyPlaceListener,
    MyRouteAdapter.OnMyRouteListener{




    /**
     * Each value serves both as a view type and as an adapter position. getItemViewType maps
     * position 0 to FAVOURITE and positions 1 and 2 to ROUTE, while onBindViewHolder and
     * bindCountZero treat 1 as the place row and 2 as the route row.
     */
    companion object{
        private const val FAVOURITE = 1
        private const val ROUTE = 2
    }

    /**
     * Stays null until setListener is called; all forwards below use ?., so events are dropped
     * while it is null.
     */
    private var listener: OnFavoriteListener? = null
    /**
     * Built once from the initial list. addMyPlace updates this instance, while findDeletedPlace
     * and renewPoiList swap in a new instance that the place row only picks up when bindMyPlace
     * next runs.
     */
    private var myPlaceAdapter = MyPlaceAdapter(faveList)
    /**
     * Null when route was null at construction, and no method here builds one later, so every
     * myRouteAdapter?. call then does nothing.
     */
    private var myRouteAdapter = route?.let { MyRouteAdapter(it) }


    fun setListener(listener: FavouriteFmAdapter.OnFavoriteListener) {
        this.listener = listener
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v){
        val wrapper = ContextWrapper(v.context)
        /**
         * Read once when the holder is created, so names and addresses use the default locale's
         * language as it was at that moment.
         */
        val lang = Locale.getDefault().language


        /**
         * Fills each card from the first entry of its list. An empty list switches the card to its
         * add state: the name is made invisible, the hint is shown, the subtitle is cleared and
         * made invisible, and the edit button becomes GONE. Hiding the edit button is what keeps
         * the edit handlers' [0] lookups from running on an empty list.
         */
        fun bindHomeAndWork() {

            // Give the home & work card a bottom shadow
            v.findViewById<ConstraintLayout>(R.id.constraint_home_and_work)?.apply {
                outlineProvider = BottomShadowOutlineProvider(
                    radiusRes = R.dimen.radius_rounded_10,
                    shadowElevationRes = R.dimen.shadow_elevation_4,
                )
            }

            if (home.isNotEmpty()) {
                v.findViewById<TextView>(R.id.tv_name_home)?.let {
                    it.text = home[0].getHomeName(lang)
                }
                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_home)?.let {
                    it.text = home[0].toAddress(lang)
                }
                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_home)?.visibility =
                    View.VISIBLE
                v.findViewById<ImageButton>(R.id.imb_edit_home)?.visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.tv_name_home_hint).goneView()
                v.findViewById<TextView>(R.id.tv_name_home)?.visibleView()
                v.findViewById<TextView>(R.id.tv_name_home)?.setTextColor(
                    ResourcesCompat.getColor(
                        v.context.resources, R.color.text_profile_color, null
                    )
                )
            } else {

                v.findViewById<TextView>(R.id.tv_name_home)?.let {
                    it.text = wrapper.getText(R.string.add_my_home)
                }

                v.findViewById<TextView>(R.id.tv_name_home)?.setTextColor(
                    ResourcesCompat.getColor(
                        v.context.resources, R.color.color_00A99D, null
                    )
                )
                // Cleared as well as hidden, so an address from an earlier bind does not stay in
                // the view.
                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_home).text = ""
                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_home)?.let {
                    it.invisibleView()
                }
                v.findViewById<ImageButton>(R.id.imb_edit_home)?.visibility = View.GONE
                v.findViewById<TextView>(R.id.tv_name_home)?.let {
                    it.invisibleView()
                }
                v.findViewById<TextView>(R.id.tv_name_home_hint).visibleView()
            }
            if (work.isNotEmpty()) {

                v.findViewById<TextView>(R.id.tv_name_work)?.let {
                    it.text = work[0].getWorkName(lang)
                }

                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_work)?.let {
                    it.text = work[0].toAddress(lang)
                }

                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_work)?.let {
                    it.visibility = View.VISIBLE
                }
                v.findViewById<ImageButton>(R.id.imb_edit_work)?.visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.tv_name_work_hint).goneView()
                v.findViewById<TextView>(R.id.tv_name_work).visibleView()
                v.findViewById<TextView>(R.id.tv_name_work)?.setTextColor(
                    ResourcesCompat.getColor(
                        v.context.resources, R.color.text_profile_color, null
                    )
                )
            } else {

                v.findViewById<TextView>(R.id.tv_name_work)?.setTextColor(
                    ResourcesCompat.getColor(
                        v.context.resources, R.color.color_00A99D, null
                    )
                )
                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_work)?.let {
                    it.text = ""
                }
                v.findViewById<TextView>(R.id.tv_name_work_hint).visibleView()
                // The work hint gets its text here, whereas the home branch writes its add text
                // into tv_name_home, which it then makes invisible.
                v.findViewById<TextView>(R.id.tv_name_work_hint).text = wrapper.getString(R.string.add_my_workplace)

                v.findViewById<TextView>(R.id.tv_name_work).invisibleView()

                v.findViewById<AppCompatTextView>(R.id.tv_sub_description_work)?.invisibleView()
                v.findViewById<ImageButton>(R.id.imb_edit_work)?.visibility = View.GONE
            }
        }



        /**
         * Attaches whatever instance myPlaceAdapter holds at bind time. The count is the list size
         * followed by the max_poi string, so three places give "3" then that text.
         */
        fun bindMyPlace(){
            v.findViewById<TextView>(R.id.tv_mp_mr_title)?.text = wrapper.getString(R.string.my_place)
            v.findViewById<RecyclerView>(R.id.rcv_mp_mr)?.let {
                it.layoutManager = LinearLayoutManager(v.context, RecyclerView.VERTICAL,false)
            }

            v.findViewById<RecyclerView>(R.id.rcv_mp_mr)?.let {
                it.adapter = myPlaceAdapter
            }

            v.findViewById<TextView>(R.id.tv_mp_mr_count)?.let {
                it.text = "${faveList.size}${wrapper.getString(R.string.max_poi)}"
            }

            // Give the 'Constraint List Place & Route' card a bottom shadow
            v.findViewById<ConstraintLayout>(R.id.constraint_list_place_and_route)?.apply {
                outlineProvider = BottomShadowOutlineProvider(
                    radiusRes = R.dimen.radius_rounded_10,
                    shadowElevationRes = R.dimen.shadow_elevation_4,
                )
            }
        }

        /**
         * Mirrors bindMyPlace for routes; a null route gives a count of 0 and attaches a null
         * adapter.
         */
        fun bindMyRoute() {
            v.findViewById<TextView>(R.id.tv_mp_mr_title)?.text = wrapper.getString(R.string.my_route_en)
            v.findViewById<RecyclerView>(R.id.rcv_mp_mr)?.let{
                it.layoutManager = LinearLayoutManager(v.context, RecyclerView.VERTICAL,false)
            }
            v.findViewById<RecyclerView>(R.id.rcv_mp_mr)?.let{
                it.adapter = myRouteAdapter
            }
            v.findViewById<TextView>(R.id.tv_mp_mr_count)?.let{
                it.text = "${route?.size ?: 0}${wrapper.getString(R.string.max_route)}"
            }

            // Give the 'Constraint List Place & Route' card a bottom shadow
            v.findViewById<ConstraintLayout>(R.id.constraint_list_place_and_route)?.apply {
                outlineProvider = BottomShadowOutlineProvider(
                    radiusRes = R.dimen.radius_rounded_10,
                    shadowElevationRes = R.dimen.shadow_elevation_4,
                )
            }

        }

        /**
         * The empty-state branches skip bindMyPlace and bindMyRoute, so they set the title through
         * this instead.
         */
        fun bindTitle(title: String){
            v.findViewById<TextView>(R.id.tv_mp_mr_title)?.text = title
        }

        /**
         * Expects the row position, 1 or 2; any other value leaves the count text unchanged.
         */
        fun bindCountZero(position: Int){
            when (position) {
                FAVOURITE -> {
                    v.findViewById<TextView>(R.id.tv_mp_mr_count)?.let {
                        it.text = wrapper.getString(R.string.empty_poi)
                    }
                }
                ROUTE -> {
                    v.findViewById<TextView>(R.id.tv_mp_mr_count)?.let {
                        it.text = wrapper.getString(R.string.empty_route)
                    }
                }
            }
        }



    }
    /**
     * Both list rows share list_myplace_myroute; the blank View branch is not reached while
     * getItemViewType returns only 1 or 2.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = when(viewType){
            FAVOURITE ->{
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_and_work, parent,false)
            }
            ROUTE ->{
                LayoutInflater.from(parent.context).inflate(R.layout.list_myplace_myroute, parent,false)
            }
            else->{View(parent.context)}
        }
        return ViewHolder(v)
    }
    /**
     * Dispatches on position, not on view type. In the list rows the lookups without ?. need
     * rcv_mp_mr and blank_view_place_list to exist, and they exist because positions 1 and 2
     * inflate list_myplace_myroute. An empty list hides the nested list and shows the blank view
     * instead.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wrapper = ContextWrapper(holder.itemView.context)
        when (position) {
            0->{
                holder.bindHomeAndWork()
            }
            FAVOURITE ->{
                if (faveList.isEmpty()) {
                    holder.itemView.findViewById<RecyclerView>(R.id.rcv_mp_mr).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.blank_view_place_list).visibility = View.VISIBLE
                    holder.bindTitle(wrapper.getString(R.string.my_place))
                    holder.bindCountZero(position)

                }else{
                    holder.bindMyPlace()
                    holder.itemView.findViewById<View>(R.id.blank_view_place_list).visibility = View.GONE
                    holder.itemView.findViewById<RecyclerView>(R.id.rcv_mp_mr).visibility = View.VISIBLE

                }
            }
            ROUTE->{
                // A null route is not treated as empty, since null == true is false. It goes to
                // bindMyRoute, which shows a count of 0 with no adapter.
                if (route?.isEmpty() == true) {
                    holder.itemView.findViewById<RecyclerView>(R.id.rcv_mp_mr).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.blank_view_place_list).visibility = View.VISIBLE
                    holder.bindTitle(wrapper.getString(R.string.my_route_en))
                    holder.bindCountZero(position)

                }else{
                    holder.bindMyRoute()
                    holder.itemView.findViewById<View>(R.id.blank_view_place_list).visibility = View.GONE
                    holder.itemView.findViewById<RecyclerView>(R.id.rcv_mp_mr).visibility = View.VISIBLE

                }
            }

        }
        // Runs on every bind, so a replacement myPlaceAdapter made by findDeletedPlace or
        // renewPoiList is wired to this class again.
        myPlaceAdapter.setListener(this)
        myRouteAdapter?.setListener(this)


        // Attached from every row, but the ?. makes it apply only where the inflated layout
        // contains constraint_home.
        holder.itemView.findViewById<ConstraintLayout>(R.id.constraint_home)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // An entry whose name is null or empty counts as no home, so the add flow runs;
                // otherwise the saved home is opened as a favourite.
                if (home.firstOrNull()?.name.isNullOrEmpty()) {

                    listener?.onHomeClicked()
                } else {

                    home.firstOrNull()?.let { selectedFavourite ->

                        listener?.onFavouriteClickListener(selectedFavourite)
                    }
                }
            }
        })


        holder.itemView.findViewById<ConstraintLayout>(R.id.constraint_work)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (work.firstOrNull()?.name.isNullOrEmpty()) {
                    listener?.onWorkClicked()
                } else {
                    work.firstOrNull()?.let { selectedFavourite ->
                        listener?.onFavouriteClickListener(selectedFavourite)
                    }
                }
            }
        })



        holder.itemView.findViewById<ImageButton>(R.id.imb_edit_home)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Reachable only through the edit button, which bindHomeAndWork shows only when
                // home is non-empty.
                listener?.onEditHome(home[0])
            }
        })

        holder.itemView.findViewById<ImageButton>(R.id.imb_edit_work)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.onEditWork(work[0])
            }
        })
    }


    /**
     * Callbacks from the nested place adapter, passed straight on to the host listener.
     */
    override fun onMyPlaceClickListener(myPlace: TempPlace) {
        listener?.onFavouriteClickListener(myPlace)
    }

    override fun onMyPlaceMenuClickListener(myPlace: TempPlace) {
        listener?.showDialogMyPlaceMenu(myPlace)
    }

    /**
     * Always three rows whatever the list sizes; empty lists are shown as an empty state inside
     * their row.
     */
    override fun getItemCount(): Int {
        return 3
    }

    /**
     * Position 0 gets FAVOURITE, which inflates the home-and-work layout, and positions 1 and 2
     * get ROUTE, the list layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            in 1..2-> {ROUTE}
            0 -> {FAVOURITE}
            else -> 0
        }
    }

    /**
     * Builds a new list rather than mutating the one passed in, and hands the same item to the
     * nested adapter so both stay in step.
     */
    fun addMyPlace(myPlace: TempPlace){
        faveList = faveList.toMutableList().apply { add(myPlace) }
        myPlaceAdapter.addMyplace(myPlace = myPlace)
        myPlaceAdapter.notifyDataSetChanged()
        notifyDataSetChanged()
    }

    /**
     * The outer rebind refreshes the count and empty state, and the nested adapter receives the
     * same list instance.
     */
    fun setMyRoute(myPlace: ArrayList<RouteData>){
        route = myPlace
        notifyDataSetChanged()
        myRouteAdapter?.setMyroute(myPlace)
        myRouteAdapter?.notifyDataSetChanged()
    }

    /**
     * Replaces home with a one-element list, since only the first entry is ever displayed.
     */
    fun setNewHome(myPlace: TempPlace){

        home = (listOf(myPlace))
        notifyDataSetChanged()
    }

    fun setNewWork(myPlace: TempPlace){

        work = (listOf(myPlace))
        notifyDataSetChanged()
    }
    /**
     * Unlike setMyRoute, this replaces the whole route list with just this one route.
     */
    fun setNewRoute(myPlace: RouteData){
        route = arrayListOf(myPlace)
        notifyDataSetChanged()
        route?.let { myRouteAdapter?.setMyroute(it) }
        myRouteAdapter?.notifyDataSetChanged()
    }
/**
 * Checks work, then home, then faveList, and returns at the first match, so an id held by both
 * work and home clears only work. A cleared home or work list turns its card into the add state.
 */
fun findDeletedPlace(placeId : String) {
    work.forEach { mPlace ->
        if (mPlace.id == placeId) {
            work = ArrayList()
            notifyDataSetChanged()
            return
        }
    }
    home.forEach { mPlace ->
        if (mPlace.id == placeId) {
            home = ArrayList()
            notifyDataSetChanged()
            return
        }
    }
    val myPlaceTemp = mutableListOf<TempPlace>()
    myPlaceTemp.addAll(faveList)
    // Iterates a copy and breaks right after removing, because continuing a for-in loop over a
    // list that was just modified would throw ConcurrentModificationException. Only the first
    // matching place is removed.
    for (mPlace in myPlaceTemp) {
        if (mPlace.id == placeId) {
            myPlaceTemp.remove(mPlace)
            faveList = myPlaceTemp
            notifyDataSetChanged()
            // The rebind requested above runs bindMyPlace, which attaches this new instance, and
            // onBindViewHolder sets its listener.
            myPlaceAdapter = MyPlaceAdapter(faveList)
            myPlaceAdapter.notifyDataSetChanged()
            break
        }
    }
}
    /**
     * Keeps every route whose id differs, so all entries with that id are dropped: ids a, b, a
     * with id a leave [b]. If route was null, it becomes an empty list and the row shows its empty
     * state.
     */
    fun findDeletedRoute(id: String) {

            val myRouteTemp = ArrayList<RouteData>()
            route?.forEachIndexed { index, real ->
                if (real.id != id) {
                    myRouteTemp.add(real)
                    notifyDataSetChanged()
                }
            }
            myRouteAdapter?.setMyroute(myRouteTemp)
            myRouteAdapter?.notifyDataSetChanged()
            route = myRouteTemp
            notifyDataSetChanged()

    }
    fun setSearchResult(){



    }

    /**
     * Replaces the list and the nested adapter without notifying this adapter, so the place row
     * keeps its old list and count until it is next bound.
     */
    fun renewPoiList(myHome: List<TempPlace>) {

        faveList = myHome
        myPlaceAdapter = MyPlaceAdapter(mList = faveList)
        myPlaceAdapter.notifyDataSetChanged()
    }

    /**
     * Route taps go to the constructor lambda with the route id, while route menu taps below go to
     * the listener.
     */
    override fun onMyRouteClickListener(id: String) {
        onClickRoute.invoke(id)
    }

    override fun onMyRouteMenuClickListener(myRoute: RouteData) {
        listener?.showDialogMyRouteMenu(myRoute)
    }


    /**
     * Implemented by the host screen and passed in through setListener. Each callback receives the
     * tapped place or route; home and work use separate add and edit callbacks.
     */
    interface OnFavoriteListener {
        fun onFavouriteClickListener(myPlace: TempPlace)
        fun showDialogMyPlaceMenu(myPlace: TempPlace)
        fun onHomeClicked()
        fun onWorkClicked()
        fun onEditHome(home: TempPlace)
        fun onEditWork(work: TempPlace)
        fun showDialogMyRouteMenu(myRoute: RouteData)
        fun getMyRoute(): ArrayList<RouteData>?
    }
}
