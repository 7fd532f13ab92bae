/*
 * Runs a step-by-step screen for choosing a location on a map hosted by MapActivity or
 * SelectLocationActivity. The source page is read from the host intent and then from the fragment
 * arguments; it picks the starting layout and how each button behaves. A string state field
 * records the current step (placing the pin, search results, location detail, identify, finished),
 * and each setViewFor method shows the panels of one step. Map work goes through the host's
 * AddLocationListener, while search, identify and detail loading go through AddLocationViewModel,
 * whose LiveData observers move the view forward. The chosen ResultItem leaves either through the
 * listener (route and search-on-map pages) or as an activity result.
 */
package th.co.midetec.nostramap.addlocation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.add_location_fragment.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.ResultItem
import th.co.midetec.nostramap.model.repository.remote.Services

class AddLocationFragment : AbsBaseFragment() {

    /**
     * Shared with the host activity and assigned in onActivityCreated only when the host is
     * MapActivity or SelectLocationActivity; the search-on-map observer and onBackPress read it.
     */
    private lateinit var mapViewModel: MapViewModel

    /**
     * Set in onAttach only when the host implements AddLocationListener; every call goes through
     * ?. so it is skipped when null.
     */
    private var listener : AddLocationListener? = null

    /**
     * Fragment-scoped view model; the search-on-map observer may create it before initSearch runs.
     */
    private lateinit var viewModel: AddLocationViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_location_fragment, container, false)
    }

    /**
     * Setup order matters: initSearch creates the view model that initLocationDetail observes, and
     * initState may already have attached an observer that creates it on demand.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listener?.clearMapUI()

        // The intent extra gives a default, and an argument under the same key set by getInstant
        // overrides it, so a fragment created without a source page uses the activity's.
        sourcePage = requireActivity().intent.getStringExtra(SOURCE_PAGE_KEY).orEmpty()
        arguments?.run {
            getString(SOURCE_PAGE_KEY)?.let {
                sourcePage = it
            }
        }

        // Other hosts leave mapViewModel unset, so they must not use the search-on-map page or
        // reach the SHOW_SEARCH_RESULT back step, both of which read it.
        when(requireActivity()){
            is MapActivity -> {
                mapViewModel = (requireActivity() as MapActivity).viewModel
            }
            is SelectLocationActivity -> {
                // Makes the cancel button report to the listener instead of pressing back.
                isCancelAddLocationInSelectLocationActivity = true
                mapViewModel = (requireActivity() as SelectLocationActivity).viewModel
            }
        }

        initState(sourcePage)

        requireView().btn_current_location.setOnClickListener {
            if(state == MARK_ON_MAP){
                listener?.focusCurrentLocation()
            }
        }

        // On the route page cancel only acts while the pin is being placed; in later route steps
        // the click does nothing.
        requireView().btn_cancel.setOnClickListener {
            if(sourcePage == ROUTE){
                if(state == MARK_ON_MAP){
                    listener?.onCancelAddLocation()
                }
            }else if(isCancelAddLocationInSelectLocationActivity){
                listener?.onCancelAddLocation()
            }else{
                requireActivity().onBackPressed()
            }

        }

        // On the search-on-map page this only hides the detail panel and removes the pin, leaving
        // the screen open.
        requireView().btn_cancel_select.setOnClickListener {
            if(sourcePage == SHOW_SEARCH_RESULT_ON_MAP){
                requireView().location_detail_layout.goneView()
                listener?.clearMarkPin()
            }else{
                requireActivity().onBackPressed()
            }
        }

        initSearch()
        initLocationDetail()
        initToolbar(sourcePage)

        // Whatever initState showed, the nearby list starts hidden, and the host hides its search
        // and resets its map insets.
        requireView().nearby_location_layout.goneView()
        listener?.hideSearch()
        listener?.resetMapInsetFromRoute()
    }

    private fun initToolbar(page: String) {

        val titleId = when(page){
            ROUTE -> R.string.mark_on_map_title
            else ->  R.string.set_location_on_map
        }

        // The search-on-map page shows the caller's title from the arguments, empty if none was
        // passed; other pages use a string resource.
        val searchTitle = if(page == SHOW_SEARCH_RESULT_ON_MAP){
            arguments?.getString(TITLE).orEmpty()
        }else{
            getContextWrapper().getStringResource(titleId)
        }
        
        // Padding values are raw pixels; the route page gets a taller top gap.
        if(page == ROUTE){
            requireView().toolbar_add_location.setPadding(0, 64, 0,24)
        }else{
            requireView().toolbar_add_location.setPadding(0, 16, 0,24)
        }

        (requireActivity() as AppCompatActivity).run {
            setSupportActionBar(requireView().toolbar_add_location)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
            title = searchTitle
        }

        // Leaving while still placing the pin tells the listener to clear the route item with null
        // before the back press.
        requireView().toolbar_add_location.setNavigationOnClickListener {
            if(state == MARK_ON_MAP){
                listener?.setResultItemToRoute(null)
            }
            requireActivity().onBackPressed()
        }
    }

    /**
     * Only the search-on-map page waits for the host's location; every other page starts in pin
     * placement.
     */
    private fun initState(sourcePage: String){
        when (sourcePage) {
            SHOW_SEARCH_RESULT_ON_MAP -> {
                setViewForShowSearchOnMap()
                // The observer stays attached for the view's lifetime and fires again for each new
                // host location, replacing the selection each time.
                mapViewModel.locationData.observe(viewLifecycleOwner, Observer { data ->
                    data?.let {item ->
                        val result = ResultItem().apply {
                            nameL = item.name_L
                            nameE = item.name_E
                            adminLevel1L = item.adminLevel1_L
                            adminLevel1E = item.adminLevel1_E
                            adminLevel2L = item.adminLevel2_L
                            adminLevel2E = item.adminLevel2_E
                            adminLevel3L = item.adminLevel3_L
                            adminLevel3E = item.adminLevel3_E
                            adminLevel4E = item.adminLevel4_E
                            adminLevel4L = item.adminLevel4_L
                            lat = item.lat
                            lon = item.lon
                            latLon = item.latlon
                            latLonRoute1 = item.latLonRoute1
                        }
                        state = SHOW_SEARCH_RESULT_ON_MAP
                        // This observer can fire before initSearch has created the view model, so
                        // it is created here on demand; ViewModelProvider returns the same
                        // instance later.
                        if(!::viewModel.isInitialized) initViewModel()
                        viewModel.locationSelect = result
                        viewModel.setShowLocationDetailFormSearch(result)
                    }
                })
            }
            else -> {
                setViewForMarkOnMap()
            }
        }
    }

    private var sourcePage = ""
    /**
     * Current step; starts at pin placement and is moved by clicks, observers and onBackPress.
     */
    private var state : String = MARK_ON_MAP
    private var isCancelAddLocationInSelectLocationActivity : Boolean = false

    companion object {
        const val SOURCE_PAGE_KEY = "location key"
        const val LOCATION_KEY = "location key"
        const val TITLE = "title"

        /**
         * This group names the steps held in state.
         */
        const val MARK_ON_MAP = "mark on map"
        const val SEARCH_RESULT = "search result"
        const val SHOW_SEARCH_RESULT = "show search result"
        const val SHOW_LOCATION_DETAIL = "show location detail"
        const val SHOW_IDENTIFY_LOCATION = "show identify location"
        const val FINISH = "finish"

        /**
         * This group names the source pages compared against sourcePage.
         */
        const val NEARBY = "add nearby"
        const val SEARCH = "search"
        const val ADD_OR_EDIT_LOCATION = "add or edit location"
        const val ROUTE = "route"
        const val SELECT_LOCATION = "SELECT_LOCATION"
        const val SHOW_SEARCH_RESULT_ON_MAP = "show result on map"

        /**
         * Null arguments are left out of the bundle, so the source page then comes from the host
         * intent and the title reads as empty.
         */
        fun getInstant(sourcePage: String? = null,title: String? = null) : AddLocationFragment{
            val bundle = Bundle()
            sourcePage?.let {
                bundle.putString(SOURCE_PAGE_KEY, sourcePage)
            }
            title?.let {
                bundle.putString(TITLE, title)
            }
            return AddLocationFragment().apply {
                arguments = bundle
            }
        }
    }

    private var adapter: LocationAdapter? = null

    private fun initSearch(){
        // Adapter
        adapter = LocationAdapter{
            it.initLocation()
            viewModel.initIsAdd(false)
            state = SHOW_LOCATION_DETAIL
            setViewForShowLocationDetail()
            viewModel.locationSelect = it
            // The search page skips fetching extra content; other pages request it for the tapped
            // item.
            if(sourcePage == SEARCH){
                viewModel.skipFullExtraContent()
            }else{
                viewModel.getFullExtraContent(it)
            }
            requireView().progress_detail_layout.visibleView()
        }

        requireView().rc_nearby_location.adapter = adapter
        requireView().rc_nearby_location.layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)

        initViewModel()

        // Turns the current pin into a step: identify on the nearby and route pages, and a search
        // around the pin on all other pages.
        requireView().btn_select_location.onSingleClick {
            showSearchProgress()
            val markLocation = listener?.getMarkLocation()
            markLocation?.let { mark ->

                listener?.createMarkPin(mark)

                when(sourcePage){
                    NEARBY -> {
                        state = SHOW_IDENTIFY_LOCATION
                        requireView().progress_detail_layout.visibleView()
                        setViewForShowLocationDetail()
                        viewModel.identifyLocation(mark, true)
                        // Returning skips the search path below.
                        return@onSingleClick
                    }
                    ROUTE -> {
                        state = SHOW_IDENTIFY_LOCATION
                        requireView().progress_detail_layout.visibleView()
                        hideSelectLocation()
                        showLoading()
                        // Stored so the locationData observer can overwrite the identified item's
                        // coordinates with the pin's own.
                        viewModel.identifyLocation = mark
                        viewModel.identifyLocation(mark, true,true)
                        return@onSingleClick
                    }
                }

                // Reached by every page other than NEARBY and ROUTE.
                state = SHOW_SEARCH_RESULT
                setViewForShowSearchResult()
                viewModel.searchLocation(mark)
            }
        }

        viewModel.searchResult.observe(viewLifecycleOwner, androidx.lifecycle.Observer { data ->

            adapter?.clearData()
            if(data.isNullOrEmpty().not()){
                adapter?.updateData(data)
                setViewForShowSearchResult()
                requireView().tv_no_data.goneView()
            }else{
                requireView().tv_no_data.visibleView()
            }
            hideSearchProgress()
        })

        // The add-new-place entry is only offered on the add-or-edit page.
        if(sourcePage == ADD_OR_EDIT_LOCATION){
            requireView().add_new_place_layout.visibleView()
        }

        // Identifies the pin as a new place and marks the view model as adding, unlike the row
        // tap, which clears that flag.
        requireView().add_new_place_view.onSingleClick {
            state = SHOW_IDENTIFY_LOCATION
            val markLocation = listener?.getMarkLocation()
            markLocation?.let {
                showSearchProgress()
                setViewForShowSearchResult()
                viewModel.setIsAdd()
                viewModel.identifyLocation(it)
            }
        }
    }

    private fun hideSelectLocation(){
        requireView().select_location_layout.goneView()
        requireView().add_location_desc_layout.goneView()
    }

    private fun showLoading(){
        requireView().add_location_loading_layout.visibleView()
        requireView().lottieAnimationView.playAnimation()
    }

    private fun hideLoading(){
        requireView().add_location_loading_layout.goneView()
    }

    /**
     * Scoped to this fragment, so repeated calls return the same view model.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this,
            AddLocationViewModelFactory(Services(requireContext()))).get(AddLocationViewModel::class.java)
    }

    private fun showSearchProgress(){
        requireView().progress_layout.visibleView()
    }

    private fun hideSearchProgress(){
        requireView().progress_layout.goneView()
    }

    private fun initLocationDetail(){
        // Handles every detail or identify reply; replies that arrive while the result list step
        // is active are ignored.
        viewModel.locationData.observe(viewLifecycleOwner, Observer { data ->
            requireView().progress_detail_layout?.goneView()
            if(state != SHOW_SEARCH_RESULT){
                if(data != null){
                    // On the route page the item goes straight to the listener carrying the pin's
                    // coordinates, and the detail panel is not shown.
                    if(sourcePage == ROUTE){
                        val location = viewModel.identifyLocation
                        location?.let { loc ->
                            data.lat = loc.lat
                            data.lon = loc.lon
                        }
                        listener?.setResultItemToRoute(data)
                    }else{
                        setViewForShowLocationDetail()
                        setLocationDetail(data)
                        requireView().no_data_detail_layout?.goneView()
                    }
                }else{
                    // A null reply ends the route loading animation and shows the detail panel
                    // with its no-data message.
                    hideLoading()
                    setViewForShowLocationDetail()
                    requireView().no_data_detail_layout?.visibleView()
                }
            }
        })

        requireView().btn_confirm.onSingleClick {
            listener?.setTouchableMap(true)
            state = FINISH

            // Route and search-on-map pages hand the selection to the listener and keep the
            // activity open.
            if(sourcePage == ROUTE || sourcePage == SHOW_SEARCH_RESULT_ON_MAP){

                viewModel.locationSelect?.let { locationSelect ->
                    if(sourcePage == SHOW_SEARCH_RESULT_ON_MAP){
                        // The first route point's y becomes latitude and its x longitude; for
                        // example x 100.5, y 13.7 gives lat 13.7, lon 100.5. With no points the
                        // item keeps its own coordinates.
                        val latlon = locationSelect.latLonRoute1.firstOrNull()
                        latlon?.let {
                            locationSelect.lat = it.y
                            locationSelect.lon = it.x
                        }
                    }
                    listener?.setResultItemToRoute(locationSelect)
                }
                return@onSingleClick
            }

            // Other pages return the selection as an activity result under SOURCE_PAGE_KEY and
            // close.
            val resultIntent = Intent()
            resultIntent.putExtra(SOURCE_PAGE_KEY,viewModel.locationSelect)
            requireActivity().setResult(Activity.RESULT_OK,resultIntent)
            requireActivity().finish()
        }
    }

    private fun setLocationDetail(data: ResultItem){
        // A Thai locale uses the local-language fields and other locales the English ones; missing
        // names become empty.
        val name = if(isThai()) data.nameL.orEmpty() else data.nameE.orEmpty()

        // The nearby page shows no name line.
        if(sourcePage != NEARBY){
            requireView().tv_location_detail_name?.run {
                visibleView()
            }
            requireView().tv_location_detail_name?.text = name
        }else{
            requireView().tv_location_detail_name?.goneView()
        }

        // Joins admin levels 3, 2 and 1 with spaces; for example A, B, C gives "A B C", and a
        // missing level 3 gives " B C".
        val address = if(isThai()){
                "${data.adminLevel3L.orEmpty()} ${data.adminLevel2L.orEmpty()} ${data.adminLevel1L.orEmpty()}"
            }else{
                "${data.adminLevel3E.orEmpty()} ${data.adminLevel2E.orEmpty()} ${data.adminLevel1E.orEmpty()}"
            }

        requireView().tv_location_address?.text = address
        requireView().tv_lat?.text = getLocationFormat(data.lat)
        requireView().tv_lon?.text = getLocationFormat(data.lon)
    }

    /**
     * Five decimal places in the default locale, so 13.756331 becomes 13.75633; a null coordinate
     * shows a dash.
     */
    private fun getLocationFormat(location: Double?): String{
        return location?.let { String.format("%.5f", it) } ?: String.format("-")
    }

    /**
     * True exactly in the states for which onBackPress has no branch, meaning no inner step is
     * left to undo.
     */
    fun isFinish() : Boolean {
        return state == MARK_ON_MAP || state == FINISH || state == SHOW_SEARCH_RESULT_ON_MAP
    }

    /**
     * Steps back one level: detail to results, results to pin placement with the map cleared, and
     * identify to pin placement on the nearby and route pages or to results elsewhere. The list's
     * row selection is cleared in every case.
     */
    fun onBackPress(){
        when(state){
            SHOW_LOCATION_DETAIL -> {
                state = SHOW_SEARCH_RESULT
                setViewForShowSearchResult()
                hideSearchProgress()
                requireView().progress_detail_layout?.goneView()
            }
            SHOW_SEARCH_RESULT -> {
                state = MARK_ON_MAP
                setViewForMarkOnMap()
                listener?.clearGraphic()
                // Also clears the map data shared with the host activity.
                mapViewModel.clearData()
            }
            SHOW_IDENTIFY_LOCATION -> {
                if(sourcePage == NEARBY || sourcePage == ROUTE){
                    state = MARK_ON_MAP
                    setViewForMarkOnMap()
                    listener?.clearGraphic()
                }else{
                    state = SHOW_SEARCH_RESULT
                    setViewForShowSearchResult()
                    hideSearchProgress()
                }

            }
        }
        adapter?.clearSelect()
    }

    /**
     * Shows only the result list and locks the map so the pin stays put.
     */
    private fun setViewForShowSearchResult(){
        requireView().add_location_desc_layout.goneView()
        requireView().mark_on_map_layout.goneView()
        requireView().select_location_layout.goneView()
        requireView().location_detail_layout.goneView()
        requireView().nearby_location_layout.visibleView()
        listener?.setTouchableMap(false)
    }

    /**
     * Hides every panel and the current-location button until the host's location arrives.
     */
    private fun setViewForShowSearchOnMap(){
        requireView().location_detail_layout.goneView()
        requireView().add_location_desc_layout.goneView()
        requireView().mark_on_map_layout.goneView()
        requireView().select_location_layout.goneView()

        requireView().btn_current_location.goneView()
    }

    /**
     * Pin placement: the prompt, pin and select button are shown, lists and details are hidden,
     * and the map is unlocked for dragging.
     */
    private fun setViewForMarkOnMap(){
        requireView().tv_add_location_desc.text = getContextWrapper().getStringResource(R.string.drag_map_to_adjust_pin_location)
        requireView().add_location_desc_layout.visibleView()
        requireView().mark_on_map_layout.visibleView()
        requireView().select_location_layout.visibleView()

        requireView().nearby_location_layout.goneView()
        requireView().nearby_location_layout.goneView()
        requireView().location_detail_layout.goneView()
        listener?.setTouchableMap(true)
    }

    /**
     * The search-on-map page keeps the map touchable and hides the prompt; other pages show the
     * confirm prompt and lock the map.
     */
    private fun setViewForShowLocationDetail(){
        if(sourcePage == SHOW_SEARCH_RESULT_ON_MAP){
            requireView().add_location_desc_layout?.goneView()
            listener?.setTouchableMap(true)
        }else{
            requireView().add_location_desc_layout?.visibleView()
            listener?.setTouchableMap(false)
        }
        requireView().tv_add_location_desc?.text = getContextWrapper().getStringResource(R.string.please_confirm_location)
        requireView().mark_on_map_layout?.goneView()
        requireView().nearby_location_layout?.goneView()
        requireView().mark_on_map_layout?.goneView()
        requireView().select_location_layout?.goneView()
        requireView().location_detail_layout?.visibleView()
    }

    /**
     * The listener is taken from the host context only if it implements AddLocationListener; any
     * other host leaves all map callbacks skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is AddLocationListener){
            listener = context
        }
    }

}
