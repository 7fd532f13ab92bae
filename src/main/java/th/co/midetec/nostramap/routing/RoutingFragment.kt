/*
 * Runs the route-planning panel. It keeps an ordered list of stops in LocationRouteAdapter and
 * turns the selected mode (private, transportation or truck) and the checked vehicle boxes into a
 * nav-type string. It then asks the presenter to compute a route with checkRoute or
 * checkTranRoute. Results come back through passRouteResult or passTransRouteResult, which fill
 * the bottom sheet and the direction list and forward the route to the host through
 * RouteFMListener. The stops can come from a favourite id, a search result or a shared link; while
 * a favourite is being restored, isBlockCallRoute makes requestRoute return at once. Favourite
 * save and delete, and handing the trip to Google Maps, are handled here too.
 */
package th.co.midetec.nostramap.routing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.esri.arcgisruntime.geometry.Point
import com.google.gson.Gson

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_routing.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.USER_PROFILE
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Location
import th.co.midetec.nostramap.model.LocationRouteData
import th.co.midetec.nostramap.model.PanData
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.shareLink.ActionShareLink
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.bottomSheetRoute.BottomSheetRouting
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.midetec.nostramap.view.dialog.OneButtonDialog

class RoutingFragment : AbsBaseFragment(), RoutingContract.View, View.OnClickListener,
    RoutePartListAdapter.RouteListListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
    BottomSheetRouting.BottomSheetRoutingListener, RouteTransPartListAdapter.RouteTransListListener,
    MyDialog.WarningLoginListener {

    /**
     * Read only by initRouteType for CAR, where it decides whether the toll-way box starts
     * checked; setDefaultSym replaces it.
     */
    private var isTolwayCheck = true
    private var travelMode: String = ""
    private var presenter: RoutingContract.Presenter? = null
    /**
     * When false, onClick ignores every click. blockClickTopView and enableClickTopView flip it
     * together with the adapter's own click switch.
     */
    private var isClickableView: Boolean = true
    private var loadingDialog: MyDialog? = null

    /**
     * Owns the ordered stop list and stays null until initRouteAdapter runs. Every use goes
     * through a safe call, so route work before that point does nothing.
     */
    internal var locationRouteAdapter: LocationRouteAdapter? = null
    private lateinit var androidResource: AndroidResources
    /**
     * Every assignment, even of the same value, runs the observer. The observer resets the other
     * two mode buttons to STATE_DEFAULT and restyles them, and shows the mode's nav types; a
     * changed mode also goes to the stop list, which requests the route again. The initial
     * "private" does not fire it, which is why initInstance calls onClickRouteMode for private
     * explicitly.
     */
    private var currentRouteMode: String by RoutingFragmentRouteOptionObservable("private", this)
    /**
     * View id of the last private vehicle box passed to checkRequestRoute. It starts at 0, which
     * no generated view id equals, so the first box click always requests a route.
     */
    private var currentNavTpeID: Int = 0
    /**
     * Created and bound in initInstance. collapseBottomSheet and hideBottomSheet depend on
     * initInstance having run.
     */
    private lateinit var mBottomsheet: BottomSheetRouting
    /**
     * Set only when the host activity implements RouteFMListener and cleared in onDetach. Every
     * host call uses a safe call, so it is a no-op when unset.
     */
    private var listener: RouteFMListener? = null
    /**
     * True means the next img_collapse click expands the mode and nav-type rows; each handled
     * click flips it.
     */
    private var isCollapse = true
    /**
     * While true, requestRoute returns immediately, so the stop and mode changes made while a
     * favourite is restored do not start a new routing request. It is cleared at the end of
     * initViewForShowFavRoute, when the favourite lookup yields nothing, and just before a
     * fallback requestRoute.
     */
    private var isBlockCallRoute: Boolean = false
    private lateinit var profilePref: ProfilePreferrence
    /**
     * Shown with the key "routing" when a favourite is added with no stored user profile; its
     * login callback arrives in onClickLoginDialog.
     */
    private lateinit var warningDialog: MyDialog

    override fun setTag(tag: String) {}

    override fun setRouteModePick(name: String) {}

    /**
     * The presenter field is nullable and every call uses a safe call, so presenter calls do
     * nothing until this is called.
     */
    override fun setPresenter(presenter: RoutingContract.Presenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_routing, container, false)

    /**
     * initInstance runs first, so the mode buttons, listeners and bottom sheet are set up before
     * initRouteAdapter loads any stops or restores a favourite.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initInstance()
        setDefaultText()
        initRouteAdapter()
    }

    private fun setDefaultText() {
        requireView().btn_private_mode.text = contextWrapper.getString(R.string.txt_private)
        requireView().btn_transportation_mode.text = contextWrapper.getString(R.string.transportation)
        requireView().btn_truck_mode.text = contextWrapper.getString(R.string.truck)
        requireView().btn_truck_mode.text = contextWrapper.getString(R.string.truck)
    }

    /**
     * The adapter reports two events. onGetLocation stores the tapped row index in the presenter
     * and asks the host to open a search of that type. onRequestRoute routes when the stops
     * validate and otherwise clears the drawn route.
     */
    private fun initRouteAdapter() {
        locationRouteAdapter = LocationRouteAdapter(onGetLocation = { position, searchType ->
            presenter?.setRouteIndexSelect(position)
            listener?.onRouteListClick(searchType)
        }, onRequestRoute = {
            if (locationRouteAdapter?.isValidateRoute() == true)
                requestRoute()
            else
                clearRoute()
        })
        requireView().rc_location_route.adapter = locationRouteAdapter
        requireView().rc_location_route.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL, false
        )
        locationRouteAdapter?.let {

            // Lets the stop rows be moved or swiped through the adapter-aware callback.
            val itemTouchHelperCallback = CustomItemTouchHelperCallback(it)
            ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(requireView().rc_location_route)
        }
        // The stops are filled before the share-link check. A link load therefore starts from the
        // stops already set by the favourite or normal path.
        initDataFirstTime()
        // Only these two share-link actions make the presenter load data from the link; any other
        // action keeps the stops from initDataFirstTime.
        if (ActionShareLink.getAction() == "ACTION_ROTE_ID"
            || ActionShareLink.getAction() == "ACTION_ROTE_LOCATION"
        ) {
            presenter?.getDataFromLink()
        }
    }

    /**
     * PRIVATE shows the private vehicle row and hides the transport row. TRUCK only hides the
     * transport row and leaves the private row as it was. Any other mode shows the transport row,
     * hides the private one, and expands the surrounding nav-type layout if it is gone.
     */
    fun setNavTypeMode(mode: String) {
        when (mode) {
            PRIVATE -> {
                requireView().private_nav_type_layout.visibleView()
                requireView().transportation_nav_type_layout.goneView()
            }
            RoutingFragment.TRUCK -> requireView().transportation_nav_type_layout.goneView()
            else -> {
                //reset private nav type
                requireView().transportation_nav_type_layout.visibleView()
                requireView().private_nav_type_layout.goneView()
                if (requireView().nav_type_layout.visibility == View.GONE)
                    setExpandNavType()
            }
        }
    }

    /**
     * With a ROUTE_ID argument, the stored favourite is loaded while routing is blocked. Its stops
     * become the stop list and it is marked as the current favourite with the filled icon. The
     * saved modes and result are then reapplied. With no id, or no route for the id, the normal
     * two-stop setup runs instead.
     */
    private fun initDataFirstTime() {

        val idRoute: String = arguments?.getString(ROUTE_ID) ?: ""
        if (idRoute.isNotEmpty()) {
            val subStopList = arrayListOf<LocationRouteData>()
            // All transport boxes are cleared first, so afterwards only the types named in the
            // favourite's routeType are checked.
            resetTransportNav()
            isBlockCallRoute = true
            presenter?.getRouteById(idRoute) {
                it?.let {
                    it.stops.forEachIndexed { index, stop ->
                        val locationRouteData = LocationRouteData(
                            stop.name,
                            th.co.midetec.nostramap.model.Location(stop.lat, stop.lon)
                        )
                        subStopList.add(locationRouteData)
                    }

                    presenter?.setCurrentRouteFav(it)
                    // The presenter is told whether the stored route has an empty result: empty
                    // gives true, otherwise false.
                    if (it.result.isEmpty())
                        presenter?.setUpdateRoute(true)
                    else
                        presenter?.setUpdateRoute(false)
                    setFav()
                    locationRouteAdapter?.updateData(subStopList)
                    collapseTopRoute()
                    initViewForShowFavRoute(it)
                } ?: run {
                    isBlockCallRoute = false
                    initNormalCase()
                }
            } ?: run {
                initNormalCase()
            }
        } else {
            initNormalCase()
        }
    }

    /**
     * Handles stops from a link. A stop whose location is exactly (0.0, 0.0) gets the hint title
     * and marks the data as incomplete. For example, A at (13.7, 100.5) and B at (0.0, 0.0) makes
     * B show the hint, so onRouteDataFromLink(false) only pins the points. A null location is not
     * treated as zero. One stop or none just hides loading and clears the link.
     */
    override fun updateRouteData(
        routeDataList: ArrayList<LocationRouteData>,
        toll: String,
        routeType: ArrayList<String>
    ) {
        if (routeDataList.size > 1) {
            var isZeroLatLngMoreThanFirst = false
            routeDataList.forEach {
                if (it.location?.lat == 0.0 && it.location?.lon == 0.0) {
                    isZeroLatLngMoreThanFirst = true
                    it.title =
                        contextWrapper.getStringResource(R.string.location_routing_hint)
                }
            }
            locationRouteAdapter?.updateData(routeDataList)
            onRouteDataFromLink(!isZeroLatLngMoreThanFirst)
        } else {
            hideLoadingDialog()
            ShareLink.clear()
        }
    }

    /**
     * Restores a stop list with its options. A non-empty toll string checks the toll box first;
     * setRouteType may then uncheck it for bike, motorcycle or walk. Zero-coordinate stops get the
     * hint title before the list is handed to the adapter.
     */
    override fun updateRouteAdapter(
        routeDataList: ArrayList<LocationRouteData>,
        toll: String,
        routeType: ArrayList<String>
    ) {
        requireView().rdb_exp_way.isChecked = toll != ""

        routeDataList.forEach {
            if (it.location?.lat == 0.0 && it.location?.lon == 0.0) {
                it.title =
                    contextWrapper.getStringResource(R.string.location_routing_hint)
            }
        }
        setRouteType(routeType)

        locationRouteAdapter?.updateData(routeDataList)
    }


    /**
     * An empty list selects PRIVATE with car checked. Otherwise car is unchecked and each code
     * checks its box. Two or more codes mean TRANSPORTATION; for example, ["bus","bts"] checks the
     * bus and electric-train boxes. A first code of "truck" means TRUCK with no box checked.
     * ["bike"] means PRIVATE with bike checked and toll cleared. Each assignment to
     * currentRouteMode runs the observer.
     */
    private fun setRouteType(typeNav: ArrayList<String>) {
        if (typeNav.size == 0) {
            currentRouteMode = PRIVATE
            requireView().rdb_car.isChecked = true
        } else {
            currentRouteMode = when {
                typeNav.size > 1 -> TRANSPORTATION
                typeNav[0] == TRUCK -> TRUCK
                else -> PRIVATE
            }
            requireView().rdb_car.isChecked = false
            typeNav.forEach {
                when (it) {
                    "bus", "bmta", "brt" -> onCheck(requireView().rdb_bus)
                    "mrt", "bts", "arl" -> onCheck(requireView().rdb_electronic_train)
                    AIR -> onCheck(requireView().rdb_plane)
                    BOAT -> onCheck(requireView().rdb_boat)
                    TRAIN -> onCheck(requireView().rdb_train)
                    CAR -> onCheck(requireView().rdb_car)
                    BIKE -> {
                        onCheck(requireView().rdb_bike)
                        requireView().rdb_exp_way.isChecked = false
                    }
                    MOTORCYCLE -> {
                        onCheck(requireView().rdb_moto)
                        requireView().rdb_exp_way.isChecked = false
                    }
                    WALK -> {
                        onCheck(requireView().rdb_walk)
                        requireView().rdb_exp_way.isChecked = false
                    }
                }
            }
        }
    }


    /**
     * true sends a full route request. false, when stops exist, builds a Route from the stops, the
     * nav type, the device language and the toll flag as text, and hands it to the host as pin
     * points only. If the adapter has no stops, the loading overlay stays and the link is not
     * cleared.
     */
    private fun onRouteDataFromLink(isRouteData: Boolean) {
        if (isRouteData) {
            requestRoute()
            ShareLink.clear()
        } else {
            locationRouteAdapter?.stop?.let {
                val currentNav = getNavType()
                val isToll = requireView().rdb_exp_way?.isChecked ?: false
                val languageType = Locale.getDefault().language
                val route = Route(it, currentNav, languageType, isToll.toString())
                listener?.onGotPinPoint(route)
                hideLoadingDialog()
                ShareLink.clear()
            }
        }
    }

    /**
     * Always starts with two stops. The first is a hint placeholder. The second is the search
     * result passed in the arguments, named in Thai or English by locale, or else the same hint
     * object again. The car box is then checked, with the toll box following isTolwayCheck.
     */
    override fun initNormalCase() {
        val subStopList = arrayListOf<LocationRouteData>()

        val firstStopHint = LocationRouteData(
            contextWrapper.getStringResource(R.string.location_routing_hint),
            null
        )
        subStopList.add(firstStopHint)

        // A missing argument gives null. An argument of another Serializable type fails the cast
        // with ClassCastException.
        val dataFromSearch = arguments?.getSerializable(ADD_ROUTE_LOCATION) as IdenResult?
        if (dataFromSearch != null) {
            val name = if (isThai()) dataFromSearch.name_L else dataFromSearch.name_E
            subStopList.add(
                LocationRouteData(
                    name,
                    Location(dataFromSearch.lat, dataFromSearch.lon)
                )
            )
        } else {
            subStopList.add(firstStopHint)
        }
        locationRouteAdapter?.updateData(subStopList)

        //add current location
        presenter?.findCurrentLocation()
        initRouteType(CAR)
    }

    private fun resetTransportNav() {
        requireView().rdb_bus.isChecked = false
        requireView().rdb_electronic_train.isChecked = false
        requireView().rdb_boat.isChecked = false
        requireView().rdb_plane.isChecked = false
        requireView().rdb_train.isChecked = false
    }

    /**
     * Pressing the transportation button always checks all five transport boxes, so every
     * transport type is requested by default.
     */
    private fun initTransportNav() {
        requireView().rdb_bus.isChecked = true
        requireView().rdb_electronic_train.isChecked = true
        requireView().rdb_boat.isChecked = true
        requireView().rdb_plane.isChecked = true
        requireView().rdb_train.isChecked = true
    }

    /**
     * Reapplies a favourite's saved choices. routeType is split on commas, and of the transport
     * codes only "bus" and "bts" are mapped. Each private type also records its box id, so
     * clicking that box again later does not request a route. travelMode 0 selects private, 1
     * transportation and anything else truck; the stored result is drawn afterwards. Requests
     * raised by the mode switches hit the still-set block.
     */
    private fun initViewForShowFavRoute(body: RouteData) {
        val navType = body.routeType.split(",")
        navType.forEach {
            when (it) {
                "bus" -> onCheck(requireView().rdb_bus)
                "bts" -> onCheck(requireView().rdb_electronic_train)
                AIR -> onCheck(requireView().rdb_plane)
                BOAT -> onCheck(requireView().rdb_boat)
                TRAIN -> onCheck(requireView().rdb_train)
                CAR -> {
                    onCheck(requireView().rdb_car)
                    setCurrentNavType(requireView().rdb_car.id)
                }
                BIKE -> {
                    onCheck(requireView().rdb_bike)
                    setCurrentNavType(requireView().rdb_bike.id)
                }
                MOTORCYCLE -> {
                    onCheck(requireView().rdb_moto)
                    setCurrentNavType(requireView().rdb_moto.id)
                }
                WALK -> {
                    onCheck(requireView().rdb_walk)
                    setCurrentNavType(requireView().rdb_walk.id)
                }
            }
        }
        requireView().rdb_exp_way.isChecked = body.isToll

        when (body.travelMode) {
            0 -> {
                setPrivateMode()
                requestDrawFavPrivateOrTruck(body)
            }
            1 -> {
                onClickRouteMode(requireView().btn_transportation_mode, TRANSPORTATION)
                requestDrawFavTransport(body)
            }
            else -> {
                setTruckMode()
                requestDrawFavPrivateOrTruck(body)
            }
        }
        isBlockCallRoute = false
    }

    /**
     * When the stored result_2 holds at least one route, it is drawn from the saved data with the
     * current nav type and toll flag. Otherwise the block is lifted and a fresh route is
     * requested. With no stops, neither happens.
     */
    private fun requestDrawFavPrivateOrTruck(body: RouteData) {
        locationRouteAdapter?.stop?.let { stops ->
            val result2 = body.result_2
            val mPartialRoute = result2?.routes
            if (result2 != null && mPartialRoute != null && mPartialRoute.isNotEmpty()) {
                presenter?.drawPrivateOrTruckFromFav(
                    stops,
                    getNavType(),
                    requireView().rdb_exp_way.isChecked,
                    result2
                )
            } else {
                isBlockCallRoute = false
                requestRoute()
            }
        }
    }

    /**
     * Same choice as the private and truck case: a stored transportResult is drawn directly;
     * otherwise routing is unblocked and requested.
     */
    private fun requestDrawFavTransport(body: RouteData) {
        locationRouteAdapter?.stop?.let { stops ->
            body.transportResult?.let { transportResult ->
                presenter?.drawTransportFromFav(
                    stops,
                    getNavType(),
                    transportResult
                )
            } ?: run {
                isBlockCallRoute = false
                requestRoute()
            }
        }
    }

    /**
     * Resets the list to two hint placeholders and asks for the current location. Unlike
     * initNormalCase, it reads no arguments and leaves the vehicle boxes untouched.
     */
    override fun initRouteLocationData() {
        val subStopList = arrayListOf<LocationRouteData>()

        val firstStopHint = LocationRouteData(
            contextWrapper.getStringResource(R.string.location_routing_hint),
            null
        )
        subStopList.add(firstStopHint)
        subStopList.add(firstStopHint)
        locationRouteAdapter?.updateData(subStopList)

        //add current location
        presenter?.findCurrentLocation()
    }

    /**
     * ROUTE_ID and ADD_ROUTE_LOCATION are argument keys read in initDataFirstTime and
     * initNormalCase.
     */
    companion object {
        const val ROUTE_ID = "route ID"
        const val ADD_ROUTE_LOCATION = "add route location"
        private const val FAVORITE = "Favorite"
        private const val SAVE = "save"
        @JvmStatic
        fun newInstance() = RoutingFragment()

        /**
         * Values stored in the mode and favourite button tags. STATE_CLICK marks the selected mode
         * or a route already saved as a favourite.
         */
        const val STATE_CLICK = "click"
        const val STATE_DEFAULT = "default"

        const val BOAT = "boat"
        const val AIR = "air"
        const val MOTORCYCLE = "motorcycle"
        /**
         * ELECTRONIC_TRAIN and BUS each pack several service codes separated by commas, so one
         * checked box adds all of them to the joined string built by getNavType.
         */
        const val ELECTRONIC_TRAIN = "mrt,bts,arl"
        const val BUS = "bus,bmta,brt"
        const val TRAIN = "rail"

        //Private
        const val CAR = "car"
        const val BIKE = "bike"
        const val WALK = "walk"

        //Truck
        const val TRUCK = "truck"

        //route type
        const val TRANSPORTATION = "transportation"
        const val PRIVATE = "private"
    }

    /**
     * Plays the fade-in and shows both the mode row and the nav-type row.
     */
    private fun setExpandTopRoute() {
        val animation_top = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_top)
        requireView().route_mode_layout.startAnimation(animation_top)
        requireView().nav_type_layout.startAnimation(animation_top)
        requireView().route_mode_layout.visibleView()
        requireView().nav_type_layout.visibleView()
    }

    /**
     * Does nothing unless the mode row is visible, so a repeated collapse does not replay the
     * animation.
     */
    private fun setCollapseTopRoute() {
        if (requireView().route_mode_layout.visibility == View.VISIBLE) {
            val animation_top = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out_to_top)
            requireView().nav_type_layout.startAnimation(animation_top)
            requireView().route_mode_layout.startAnimation(animation_top)
            requireView().route_mode_layout.goneView()
            requireView().nav_type_layout.goneView()
        }
    }

    private fun setCollapseNavType() {
        val animation_top = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out_to_top)
        requireView().nav_type_layout.startAnimation(animation_top)
        requireView().nav_type_layout.goneView()
    }

    private fun setExpandNavType() {
        val animation_top = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_top)
        requireView().nav_type_layout.startAnimation(animation_top)
        requireView().nav_type_layout.visibleView()
    }

    /**
     * Selecting private mode first tags and styles its button and sets currentRouteMode. Private
     * vehicle boxes get both checked-change and click listeners; transport boxes get click
     * listeners only. Route requests come from onClick, so setting isChecked in code never starts
     * a request.
     */
    private fun initInstance() {
        androidResource = AndroidResources(requireContext())
        onClickRouteMode(requireView().btn_private_mode, PRIVATE)
        loadingDialog = MyDialog(requireActivity())
        requireView().rcv_route_direction.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL,false)
        profilePref = ProfilePreferrence(requireContext())
        warningDialog = MyDialog(requireContext())
        warningDialog.setWarningLoginListener(this)

        requireView().rdb_car.setOnCheckedChangeListener(this)
        requireView().rdb_bike.setOnCheckedChangeListener(this)
        requireView().rdb_walk.setOnCheckedChangeListener(this)
        requireView().rdb_moto.setOnCheckedChangeListener(this)
        requireView().rdb_exp_way.setOnCheckedChangeListener(this)
        requireView().rdb_car.setOnClickListener(this)
        requireView().rdb_bike.setOnClickListener(this)
        requireView().rdb_walk.setOnClickListener(this)
        requireView().rdb_moto.setOnClickListener(this)
        requireView().rdb_exp_way.setOnClickListener(this)
        requireView().rdb_bus.setOnClickListener(this)
        requireView().rdb_electronic_train.setOnClickListener(this)
        requireView().rdb_boat.setOnClickListener(this)
        requireView().rdb_plane.setOnClickListener(this)
        requireView().rdb_train.setOnClickListener(this)
        requireView().btn_private_mode.setOnClickListener(this)
        requireView().btn_transportation_mode.setOnClickListener(this)
        requireView().btn_truck_mode.setOnClickListener(this)
        requireView().img_collapse.setOnClickListener(this)
        requireView().btn_cancel_route.setOnClickListener(this)

        requireView().btn_nav_routing.text = contextWrapper.getString(R.string.navigation)
        requireView().btn_nav_routing.setOnClickListener(this)

        profilePref.getUserPref(USER_PROFILE, "")
        requireView().btn_fav_routing.text = contextWrapper.getString(R.string.add_to_favorite)
        // The favourite button uses onSingleClick instead of setOnClickListener, and onFavRoute
        // reads its tag to choose between adding and removing.
        requireView().btn_fav_routing.onSingleClick {
            onFavRoute()
        }

        // The bottom sheet is bound to the included layout and reports its collapse and hide
        // events back to this fragment.
        mBottomsheet = BottomSheetRouting(contextWrapper)
        mBottomsheet.setBottomSheet(requireView().include_view_bs_routing)
        mBottomsheet.setListener(this)
    }

    /**
     * Stored in preferences under FavoriteUtils.DEVICE_SYNC_ID.
     */
    override fun saveSyncId(syncId: Long) {
        profilePref.putLong(FavoriteUtils.DEVICE_SYNC_ID, syncId)
    }


    /**
     * setFav and setDefaultFav change the icon and the tag together, because onFavRoute decides
     * between delete and add from the tag.
     */
    override fun setFav() {
        requireView().btn_fav_routing.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_addfav_finish),
            null,
            null,
            null
        )
        requireView().btn_fav_routing.tag = STATE_CLICK
    }

    override fun setDefaultFav() {
        requireView().btn_fav_routing.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_addfav),
            null,
            null,
            null
        )
        requireView().btn_fav_routing.tag = STATE_DEFAULT
    }

    /**
     * Only CAR touches the toll box: it enables it and checks it when isTolwayCheck is true. The
     * other types only check their own box and clear nothing. Names not listed, such as TRUCK,
     * change nothing.
     */
    private fun initRouteType(naveType: String) {
        when (naveType) {
            CAR -> {
                requireView().rdb_car.isChecked = true
                requireView().rdb_exp_way.isEnabled = true
                if (isTolwayCheck) requireView().rdb_exp_way.isChecked = true
            }
            WALK -> requireView().rdb_walk.isChecked = true
            MOTORCYCLE -> requireView().rdb_moto.isChecked = true
            BIKE -> requireView().rdb_bike.isChecked = true
        }
    }

    /**
     * Does nothing once the fragment's view is gone.
     */
    override fun showFavRouteSnackBar() {
        view?.let {
            TSnackBar(requireContext()).getTopSnackBar(
                it,
                contextWrapper.getStringResource(R.string.completed_en),
                contextWrapper.getStringResource(R.string.save_fav_alert_en),
                1
            ).show()
        }
    }


    /**
     * If the tag is STATE_CLICK, the route is removed: icon reset, presenter deleteCurrentFav,
     * then deleteRouteData with the favourite id ("" when none), the profile regid and the device
     * id. Otherwise a stored profile string is needed. An empty one opens the login warning. A
     * non-empty one asks validateAddRoute, then saves or shows the maximum-route alert.
     */
    override fun onFavRoute() {
        val userDataStr = profilePref.getUserPref(USER_PROFILE, "") ?: ""
        val userProfile = Gson().fromJson(userDataStr, Profile::class.java)

        when (requireView().btn_fav_routing.tag) {
            STATE_CLICK -> {
                setDefaultFav()
                presenter?.deleteCurrentFav()
                val favId = presenter?.getCurrentFavId() ?: ""
                val deviceId = androidResource.deviceId

                presenter?.deleteRouteData(favId, userProfile.regid, deviceId)
            }
            //add user location
            else -> {
                if (userDataStr.isNotEmpty()) {
                    presenter?.validateAddRoute { isValid: Boolean ->
                        if (isValid) {
                            setFav()
                            onCheckSaveToFavoriteRoute()
                        } else {
                            OneButtonDialog.alertMaxRoute(requireContext())
                        }
                    }
                } else {
                    warningDialog.createWarningLoginDialog("routing")
                }
            }
        }

    }

    /**
     * In transportation mode, the checked boxes are joined in the order electric train, air, bus,
     * boat, train. For example, bus and train give the list text "[bus,bmta,brt, rail]", which
     * becomes "bus,bmta,brt,rail", and no boxes give "". Truck mode gives "truck". Private mode
     * gives the first checked of car, bike, motorcycle and walk, or "".
     */
    private fun getNavType(): String {
        return when {
            currentRouteMode == TRANSPORTATION -> {
                var nav = arrayListOf<String>()
                if (requireView().rdb_electronic_train.isChecked) nav.add(ELECTRONIC_TRAIN)
                if (requireView().rdb_plane.isChecked) nav.add(AIR)
                if (requireView().rdb_bus.isChecked) nav.add(BUS)
                if (requireView().rdb_boat.isChecked) nav.add(BOAT)
                if (requireView().rdb_train.isChecked) nav.add(TRAIN)

                nav.toString().replace("[", "").replace("]", "").replace(" ", "")
            }

            currentRouteMode == TRUCK -> TRUCK

            else -> when {
                requireView().rdb_car.isChecked -> CAR
                requireView().rdb_bike.isChecked -> BIKE
                requireView().rdb_moto.isChecked -> MOTORCYCLE
                requireView().rdb_walk.isChecked -> WALK
                else -> ""
            }
        }
    }

    /**
     * Acts only while the top card is visible. The card is hidden and the margin spacer shown; the
     * cancel button is animated but its visibility is left unchanged.
     */
    override fun collapseTopRoute() {
        if (isShowTopRoute()) {
            val animation_top =
                AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out_to_top)
            requireView().cv_top_route_layout.startAnimation(animation_top)
            requireView().btn_cancel_route.startAnimation(animation_top)
            requireView().cv_top_route_layout.goneView()
            requireView().top_route_margin.visibleView()
        }
    }

    override fun showTopRoute() {
        val animation_top = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in_from_top)
        requireView().cv_top_route_layout?.startAnimation(animation_top)
        requireView().cv_top_route_layout?.visibleView()
        requireView().top_route_margin?.goneView()
    }

    /**
     * Blocks this fragment's clicks and the stop rows' clicks together while other work is in
     * progress.
     */
    override fun blockClickTopView() {
        isClickableView = false
        locationRouteAdapter?.setEnableClick(false)
    }

    override fun enableClickTopView() {
        isClickableView = true
        locationRouteAdapter?.setEnableClick(true)
    }

    /**
     * Returns early when blocked, when there are no stops, or when the stops fail validation.
     * Transportation mode uses checkTranRoute, which takes no toll flag; private and truck use
     * checkRoute with the toll box. On success, the top card collapses and the host search bar
     * hides. On failure, the search bar hides and a dialog offers a retry that calls this method
     * again.
     */
    override fun requestRoute() {
        if (isBlockCallRoute) return

        if (locationRouteAdapter?.stop == null ||
            locationRouteAdapter?.isValidateRoute() != true
        )
            return
        listener?.resetMapInset()

        locationRouteAdapter?.stop?.let { stops ->
            val currentNav = getNavType()
            val isToll = requireView().rdb_exp_way.isChecked
            if (currentRouteMode != PRIVATE && currentRouteMode != RoutingFragment.TRUCK) {
                presenter?.checkTranRoute(stops, currentNav, {
                    collapseTopRoute()
                    listener?.hideTopSearchLayout()
                }, {
                    listener?.hideTopSearchLayout()
                    alertNotFoundRoute(getString(R.string.route_not_found))
                })
            } else {
                presenter?.checkRoute(stops, currentNav, isToll, {
                    collapseTopRoute()
                    listener?.hideTopSearchLayout()
                }, {
                    listener?.hideTopSearchLayout()
                    alertNotFoundRoute(getString(R.string.route_not_found))
                })
            }
        }
    }

    /**
     * The name is chosen by locale and the stop is flagged when it is the current location. If the
     * list is empty or its first entry is null, the stop goes to position 0 whatever index was
     * passed; for example, index 1 on an empty list writes slot 0. A route is requested once the
     * stops validate.
     */
    override fun upDateLocationRoute(
        idenResult: IdenResult,
        index: Int,
        isCurrentLocation: Boolean
    ) {
        val name = if (isThai()) idenResult.name_L else idenResult.name_E
        val subStop =
            LocationRouteData(name, Location(idenResult.lat, idenResult.lon), isCurrentLocation)
        locationRouteAdapter?.let {
            val positionUpdate =
                if (it.stop?.firstOrNull() == null) 0 else index
            it.updateData(subStop, positionUpdate)
            if (it.isValidateRoute()) {
                requestRoute()
            }
        }
    }

    /**
     * travelType is kept in travelMode. The toll flag takes effect the next time initRouteType
     * handles CAR.
     */
    override fun setDefaultSym(travelType: String, tolwayChecked: Boolean) {
        travelMode = travelType
        isTolwayCheck = tolwayChecked
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RouteFMListener) {
            listener = context
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * The presenter starts and stops with the fragment's visible lifecycle, and is destroyed with
     * the view in onDestroyView, not with the fragment.
     */
    override fun onStart() {
        presenter?.start()
        super.onStart()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun collapseBottomSheet() {
        mBottomsheet.collapse()
    }

    override fun hideBottomSheet() {
        mBottomsheet.hide()
    }

    override fun showStartProgress() {
    }

    override fun hideStartProgress() {
    }

    override fun hideDestProgress() {
    }

    override fun showDestProgress() {
    }

    /**
     * Uses the overlay inside the layout, not loadingDialog, and also hides the bottom sheet.
     * hideLoadingDialog only hides the overlay again; it neither stops the animation nor brings
     * the sheet back.
     */
    override fun showLoadingDialog() {
        requireView().route_loading_layout.visibleView()
        requireView().lottieAnimationView.playAnimation()
        hideBottomSheet()
    }

    override fun hideLoadingDialog() {
        requireView().route_loading_layout.goneView()
    }


    override fun onDestroyView() {
        presenter?.destroy()
        super.onDestroyView()
    }

    override fun isShowTopRoute(): Boolean {
        return requireView().cv_top_route_layout?.visibility == View.VISIBLE
    }

    override fun pickTolwayOnCarClicked() {
    }

    override fun isViewDirectionRoute(): Boolean {
        return requireView().include_view_directions?.visibility == View.VISIBLE
    }

    /**
     * A CheckBox toggles itself before this runs, so onCheck re-checks the clicked box. Private
     * vehicle boxes work like one radio group: each click clears the other three, and bike, walk
     * and motorcycle also clear the toll box. checkRequestRoute then skips the request when the
     * same box was clicked last time. Transport boxes request a route with whatever set is now
     * checked.
     */
    override fun onClick(v: View) {
        if (!isClickableView) return
        when (v.id) {

            R.id.rdb_bike -> {
                requireView().rdb_exp_way.isChecked = false
                requireView().rdb_walk.isChecked = false
                requireView().rdb_car.isChecked = false
                requireView().rdb_moto.isChecked = false
                onCheck(requireView().rdb_bike)
                checkRequestRoute(v.id)
            }

            R.id.rdb_walk -> {
                requireView().rdb_bike.isChecked = false
                requireView().rdb_exp_way.isChecked = false
                requireView().rdb_car.isChecked = false
                requireView().rdb_moto.isChecked = false
                onCheck(requireView().rdb_walk)
                checkRequestRoute(v.id)


            }


            R.id.rdb_car -> {
                requireView().rdb_bike.isChecked = false
                requireView().rdb_walk.isChecked = false
                requireView().rdb_moto.isChecked = false
                onCheck(requireView().rdb_car)
                checkRequestRoute(v.id)
            }

            R.id.rdb_moto -> {
                requireView().rdb_bike.isChecked = false
                requireView().rdb_exp_way.isChecked = false
                requireView().rdb_walk.isChecked = false
                requireView().rdb_car.isChecked = false
                onCheck(requireView().rdb_moto)
                checkRequestRoute(v.id)
            }

            // When a box that disallows toll ways is checked, the toll click is undone by
            // unchecking it again, and no request is made.
            R.id.rdb_exp_way -> {
                // the toll way only applies when neither motorcycle, bike nor walk is picked
                if (!requireView().rdb_moto.isChecked && !requireView().rdb_bike.isChecked && !requireView().rdb_walk.isChecked)
                    requestRoute()
                else requireView().rdb_exp_way.isChecked = false
            }

            R.id.rdb_bus -> {
                requestRoute()
            }

            R.id.rdb_electronic_train -> {
                requestRoute()
            }

            R.id.rdb_boat -> {
                requestRoute()
            }

            R.id.rdb_plane -> {
                requestRoute()
            }

            R.id.rdb_train -> {
                requestRoute()
            }

            R.id.btn_private_mode -> {
                setPrivateMode()
            }

            // Every press re-checks all transport boxes before switching modes, so earlier
            // transport choices are reset.
            R.id.btn_transportation_mode -> {
                initTransportNav()
                onClickRouteMode(requireView().btn_transportation_mode, TRANSPORTATION)
            }

            R.id.btn_truck_mode -> {
                setTruckMode()
            }
            // Ignored in truck mode, because getNavType returns TRUCK only there.
            R.id.img_collapse -> {
                if (getNavType() != TRUCK) {
                    if (isCollapse) {
                        setExpandTopRoute()
                    } else {
                        setCollapseTopRoute()
                    }
                    isCollapse = !isCollapse
                }
            }

            R.id.btn_cancel_route -> {
                listener?.onCancelClick()
            }

            R.id.btn_nav_routing -> {
                navigateToOtherApp()
            }
        }
    }

    /**
     * Resets to car with the toll way on, whatever isTolwayCheck holds.
     */
    private fun setDefaultPrivateMode() {
        onCheck(requireView().rdb_car)
        onCheck(requireView().rdb_exp_way)
        requireView().rdb_moto.isChecked = false
        requireView().rdb_bike.isChecked = false
        requireView().rdb_walk.isChecked = false
    }

    /**
     * The nav-type row is collapsed only when switching into truck mode, not when truck is pressed
     * again.
     */
    private fun setTruckMode() {
        if (requireView().btn_truck_mode.tag != STATE_CLICK) {
            setCollapseNavType()
        }
        onClickRouteMode(requireView().btn_truck_mode, TRUCK)
    }

    /**
     * Only when private is not already selected does the nav-type row expand and the boxes reset
     * to car plus toll. Pressing private again keeps the user's current vehicle choice.
     */
    private fun setPrivateMode() {
        if (requireView().btn_private_mode.tag != STATE_CLICK) {
            if (requireView().nav_type_layout.visibility == View.GONE)
                setExpandNavType()
        }
        if (requireView().btn_private_mode.tag != STATE_CLICK) {
            setDefaultPrivateMode()
        }
        onClickRouteMode(requireView().btn_private_mode, PRIVATE)
    }

    /**
     * If any stop is the current location, its place name is looked up first from that stop's
     * location. Every current-location stop gets that name, then the save happens inside the
     * callback. favLogging runs right away, before that save.
     */
    override fun onCheckSaveToFavoriteRoute() {

        val stop = locationRouteAdapter?.getRouteForSaveFavorite()

        val isHasCurrentLocation = stop?.any { it.isCurrentLocation } ?: false
        // Uses the same codes that initViewForShowFavRoute reads back from travelMode: 0 private,
        // 1 transportation, anything else truck.
        val routeMode = when (currentRouteMode) {
            PRIVATE -> 0
            TRANSPORTATION -> 1
            else -> 2
        }
        val currentNav = getNavType()

        val isToll = requireView().rdb_exp_way.isChecked
        when {
            isHasCurrentLocation -> {
                // If the current-location stop has no location, nothing is saved, but the logging
                // below still runs.
                stop?.firstOrNull { it.isCurrentLocation }?.location?.let {
                    presenter?.findCurrentLocationForSaveFavoriteRoute(it) { positionName: IdenResult ->
                        val name = if (isThai()) positionName.name_L else positionName.name_E
                        stop.forEach {
                            if (it.isCurrentLocation) {
                                it.title = name
                            }
                        }
                        presenter?.saveFavoriteRoute(
                            stop,
                            currentNav,
                            routeMode,
                            isToll
                        )
                    }
                }
            }
            else -> {
                if (stop != null) {
                    presenter?.saveFavoriteRoute(stop, currentNav, routeMode, isToll)

                }
            }
        }

        presenter?.favLogging(FAVORITE, SAVE, "NULL")
    }

    /**
     * Stop 0 is the origin, the last stop the destination, and the ones between are waypoints
     * joined by "|", in the list's order. For stops A, B, C, D this gives
     * "&origin=A&destination=D&waypoints=B|C".
     */
    private fun navigateToOtherApp() {
        // Nothing is opened unless the adapter accepts the stops for navigation. The intent is
        // limited to the Google Maps package through setPackage.
        if (locationRouteAdapter?.isValidateNavigation() == true ) {
            val stop = locationRouteAdapter?.stop

            var googleFormat = contextWrapper.getString(R.string.google_map_url)
            var origin = "&origin="
            var destination = "&destination="
            var wayPoint = arrayListOf<String>()
            stop?.forEachIndexed { index, location ->
                when (index) {
                    0 -> origin += getStringLocation(
                        location.lat,
                        location.lon
                    )
                    stop.lastIndex -> destination += getStringLocation(
                        location.lat,
                        location.lon
                    )
                    else -> {
                        wayPoint.add(
                            getStringLocation(
                                location.lat,
                                location.lon
                            )
                        )
                    }
                }
            }

            googleFormat = String.format("%s%s%s", googleFormat, origin, destination)

            if (wayPoint.isNotEmpty()) {
                var waypointsStr = "&waypoints="
                wayPoint.forEachIndexed { index, s ->
                    var loc = s
                    if (index != 0) loc = String.format("|%s", loc)
                    waypointsStr += loc
                }

                googleFormat = googleFormat + waypointsStr
            }
            // Transportation becomes transit. Otherwise bike maps to bicycling, walk to walking,
            // and anything else, including car, motorcycle, truck or "", to driving.
            val currentNav = when (currentRouteMode) {
                TRANSPORTATION -> "&travelmode=transit"
                else ->
                    "&travelmode=" + when (getNavType()) {
                        BIKE -> "bicycling"
                        WALK -> "walking"
                        else -> "driving"
                    }
            }
            googleFormat += currentNav

            val gmmIntentUri = Uri.parse(googleFormat)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }
    }

    /**
     * Six decimals with '.' as the decimal separator. For example, 13.7563 and 100.5018 give
     * "13.756300,100.501800".
     */
    private fun getStringLocation(lat: Double, lng: Double): String {
        return String.format(Locale.US, "%f,%f", lat, lng)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.rdb_exp_way -> {
            }
        }
    }

    /**
     * The id is recorded even when no request is made, so only a change of box triggers routing.
     */
    fun checkRequestRoute(routingId: Int) {
        if (currentNavTpeID != routingId)
            requestRoute()
        setCurrentNavType(routingId)
    }

    fun setCurrentNavType(id: Int) {
        currentNavTpeID = id
    }

    private fun onCheck(checkBox: CheckBox) {
        checkBox.isChecked = true
    }

    /**
     * Resets the tag and style of the two buttons other than mode and leaves the button of mode
     * itself untouched.
     */
    internal fun setRouteOptionState(mode: String) {
        if (mode != PRIVATE) {
            requireView().btn_private_mode.tag = STATE_DEFAULT
            setRouteOptionState(requireView().btn_private_mode)
        }
        if (mode != TRANSPORTATION) {
            requireView().btn_transportation_mode.tag = STATE_DEFAULT
            setRouteOptionState(requireView().btn_transportation_mode)
        }

        if (mode != TRUCK) {
            requireView().btn_truck_mode.tag = STATE_DEFAULT
            setRouteOptionState(requireView().btn_truck_mode)
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        when (v?.id) {
            R.id.rdb_bus -> {
            }
            R.id.rdb_car -> {
            }
            R.id.rdb_bike -> {
            }
            R.id.rdb_walk -> {
            }
            R.id.rdb_moto -> {
            }
            R.id.rdb_exp_way -> {
            }
            R.id.rdb_electronic_train -> {
            }
            R.id.rdb_boat -> {
            }
            R.id.rdb_plane -> {
            }
            R.id.rdb_train -> {
            }
        }

        return false
    }

    /**
     * The localized label the presenter can use for a current-location stop.
     */
    override fun getCurrentLocationName(): String {
        return contextWrapper.getStringResource(R.string.current_location)
    }

    /**
     * Only the first route fills the bottom sheet and the direction list. The host then gets the
     * pin points, followed by both routes.
     */
    override fun passRouteResult(
        firstRoute: RoutesItem?,
        secondRoute: RoutesItem?,
        route: Route
    ) {
        routeCompleted(firstRoute, route)
        listener?.onGotPinPoint(route)
        listener?.onGotRouteResult(firstRoute, secondRoute)
    }

    override fun showRoutePath() {
    }

    /**
     * Directions come from the first direction's features. When the resource or its first
     * direction is missing, the adapter gets null features. The stops are passed along so the rows
     * can match them.
     */
    override fun routeCompleted(
        resource: RoutesItem?,
        route: Route
    ) {
        collapseBottomSheet()
        val stops = route.stop
        mBottomsheet.setRoutes(resource, route)
        val directions = resource?.directions
        val direction = directions?.get(0)
        val features =
            if (resource != null && directions != null && direction != null) direction.features else null
        val adapter = RoutePartListAdapter(features, stops)
        adapter.setListener(this)
        requireView().rcv_route_direction.adapter = adapter
    }

    override fun passTransRouteResult(
        firstRoute: PublicrouteItem?,
        secondRoute: PublicrouteItem?,
        route: TranRoute
    ) {
        routeTransCompleted(firstRoute, route)
        listener?.onGotTransPinPoint(route)
        listener?.onGotTransRouteResult(firstRoute, secondRoute)
    }

    /**
     * Unlike the private case, the whole directions list goes to the adapter and the sheet gets no
     * Route.
     */
    override fun routeTransCompleted(
        resource: PublicrouteItem?,
        route: TranRoute
    ) {
        collapseBottomSheet()
        val stops = route.stop
        mBottomsheet.setTransRoutes(resource)
        val directions = resource?.directions
        val adapter = RouteTransPartListAdapter(directions, stops)
        adapter.setListener(this)
        requireView().rcv_route_direction.adapter = adapter
    }

    override fun clearRoute() {
        listener?.clearRouteGraphic()
    }

    override fun onBsRoutingCollapse() {
        listener?.onCollapseBsRouting()
    }

    override fun onBsRoutingHide() {
        listener?.onHideBsRouting()
    }

    /**
     * The cancel button is swapped for the direction card and the top card collapses. Icon and
     * text change only when non-null, so earlier values stay otherwise. The detail line shows only
     * when isLast is false and a detail exists. isLast true or null hides it. isLast false with a
     * null detail leaves it as it was.
     */
    override fun onViewDirectionRoute(
        icon: Int?,
        text: String?,
        detail: String?,
        isLast: Boolean?
    ) {

        val animation_top = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out_to_top)
        val animation_top_1 = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_top)
        requireView().include_view_directions.startAnimation(animation_top_1)
        requireView().btn_cancel_route.startAnimation(animation_top)
        requireView().btn_cancel_route.visibility = View.GONE
        requireView().include_view_directions.visibility = View.VISIBLE

        collapseTopRoute()

        if (icon != null){
            requireView().iv_direction_route?.setImageDrawable(ContextCompat.getDrawable(requireContext(),icon))
        }

        if (text != null) {
            requireView().tv_direction_route?.text = text
        }

        if (isLast == false) {
            if (detail != null){
                requireView().tv_direction_route_detail?.visibility = View.VISIBLE
                requireView().tv_direction_route_detail?.text = detail
            }

        } else {
            requireView().tv_direction_route_detail?.visibility = View.GONE
        }
    }

    /**
     * Reverses onViewDirectionRoute: the direction card fades out and the cancel button returns.
     * The top card is not reopened.
     */
    override fun hideViewDirectionRoute() {
        val animation_top = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out_to_top)
        val animation_top_1 = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_top)
        requireView().include_view_directions.startAnimation(animation_top)
        requireView().btn_cancel_route.startAnimation(animation_top_1)
        requireView().btn_cancel_route.visibility = View.VISIBLE
        requireView().include_view_directions.visibility = View.GONE
    }

    override fun getTransNaveColor(
        naveType: String,
        btsColor: String?
    ): Int? {
        return presenter?.getTransNaveColor(naveType,btsColor)
    }

    override fun getTransNaveIcon(naveType: String): Int? {
        return presenter?.getTransNaveIcon(naveType)
    }

    /**
     * Back press does the same as the cancel button.
     */
    override fun onBackPress() {
        listener?.onCancelClick()
    }

    /**
     * The tag is set before restyling, so the button shows the selected colours. Assigning the
     * mode runs the observer even for the current mode, which resets the other two buttons again.
     */
    fun onClickRouteMode(button: Button, mode: String) {
        if (button.tag != STATE_CLICK) {
            button.tag = STATE_CLICK
        }

        setRouteOptionState(button)
        currentRouteMode = mode
    }

    /**
     * The yellow text and background mean STATE_CLICK. Any other tag, including an unset one, gets
     * the default white style.
     */
    private fun setRouteOptionState(button: Button) {
        val colorResource: Int
        val background: Int
        if (button.tag == STATE_CLICK) {
            colorResource = R.color.yellow_text_fd
            background = R.drawable.yellow_route_bg_btn
        } else {
            colorResource = R.color.text_profile_color
            background = R.drawable.white_rounded_bg_btn
        }
        button.background = ContextCompat.getDrawable(requireContext(), background)
        button.setTextColor(ContextCompat.getColor(requireContext(), colorResource))
    }

    /**
     * The dialog cannot be dismissed by tapping outside. "Try again" reruns requestRoute, which
     * can show this dialog again; "close" only dismisses it.
     */
    private fun alertNotFoundRoute(textMsg: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(textMsg)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.try_again)) { _, _ ->
                requestRoute()
            }
            .setPositiveButton(getString(R.string.close), null)
            .show()
    }

    /**
     * Both direction callbacks forward the tapped step to the host and then collapse the sheet.
     */
    override fun onDirectionClick(
        icon: Int?,
        text: String?,
        detail: String?,
        point: Point?,
        isLast: Boolean?
    ) {
        listener?.onDirectionsListClick(icon, text, detail, point, isLast)
        mBottomsheet.collapse()
    }

    override fun onClickListDirections(
        icon: Int?,
        text: String?,
        detail: String?,
        point: Point?,
        isLast: Boolean?
    ) {
        listener?.onDirectionsListClick(icon, text, detail, point, isLast)
        mBottomsheet.collapse()
    }

    override fun getTransNaveColorAdapter(
        naveType: String?,
        btsColor: String?
    ): Int? {
        return presenter?.getTransNaveColor(naveType,btsColor)
    }

    override fun getTransNaveIconAdapter(naveType: String?): Int? {
        return presenter?.getTransNaveIcon(naveType)
    }

    override fun onClickLoginDialog(key: String) {
        listener?.openLoginActivityWithTrack(key)
    }

    /**
     * Acts only when the stops validate and the presenter has a current stop for the mode. Pixel
     * heights are divided by density to get dp padding. For example, 480 px at density 3.0 gives a
     * top padding of 160.0, and the 270 px bottom height gives 90.0.
     */
    override fun panToStop() {
        if( locationRouteAdapter?.isValidateRoute() == true) {

            presenter?.let { presenter ->
                val currentStop = presenter.getCurrentStop(currentRouteMode)
                currentStop?.let { stop ->
                    val scale = resources.displayMetrics.density

                    val topPadding =(presenter.getTopRouteHeight()/scale).toDouble()
                    val bottomPadding= (presenter.getBottomRouteHeight()/scale).toDouble()
                    val panData = PanData(stop,  0.0, 0.0,topPadding,bottomPadding)
                    listener?.panToStop(panData)
                }

            }
        }
    }

    override fun getTopRouteHeight(): Int {
        return requireView().cv_top_route_layout.height
    }

    /**
     * A fixed 90 dp in pixels; for example, density 2.0 gives 180.
     */
    override fun getBottomRouteHeight(): Int {
        val scale = resources.displayMetrics.density
        return (90* scale).toInt()
    }

    /**
     * The Firebase event is logged first. dt is then stamped in whole seconds, so
     * 1,700,000,000,123 ms becomes 1,700,000,000, and the Logs object is sent through
     * AnalyticsApplication.
     */
    override fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(requireContext(), logFunction, bundle)
        logs.dt = System.currentTimeMillis() / 1000
        AnalyticsApplication(requireContext()).sendLog(logs)
    }


}
