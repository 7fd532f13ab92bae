/*
 * Implements the view side of a search presenter contract, covering keyword, voice, category and
 * typed-coordinate searches, plus recent keywords and home/work shortcuts. Typed text goes through
 * the TextWatcher callbacks. onTextChanged switches the visible panels and filters the result
 * adapter. afterTextChanged queues a delayed message on TextChangedHandler, which then calls
 * presenter.onTyping. The presenter answers through callbacks such as showSearchResultSet,
 * showResultNotFound and setAutoSearchList, and clicked results go to the MapListener host, routed
 * by searchType. The fragment must be built with newInstance, setPresenter must run before
 * onActivityCreated, and the host must implement MapListener.
 */
package th.co.midetec.nostramap.search

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ResolvableApiException
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import org.json.JSONArray
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.customview.FirstShadowOutlineProvider
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.favourite.MyPlaceAdapter
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.search.SearchResultAdapter.Companion.LIST_STATE
import th.co.midetec.nostramap.view.TSnackBar
import th.co.bridavio.search.location.NTLocationSearchParameter

/**
 * The fragment is its own listener for typing, keyboard actions, clicks and adapter callbacks, so
 * every user event is handled by a method of this class.
 */
class SearchFragment : AbsBaseFragment()
    , SearchContract.View
    , TextWatcher
    , TextView.OnEditorActionListener
    , View.OnClickListener
    , SearchListener {

    private lateinit var mapViewModel: MapViewModel
    // Read from the arguments in onCreate and cast to SearchType in initInstances, so it must hold
    // a SearchType value. Nearly every branch here (panels, click routing, keyboard) depends on
    // it.
    private lateinit var searchType: Enum<*>
    private lateinit var allCatSearch: ArrayList<CatSearch>

    // When set, onViewCreated runs a search right away from its keyword without waiting for
    // typing.
    private var action: SearchAction? = null
    private lateinit var recentAdapter: RecentListAdapter
    private lateinit var resultAdapter: SearchResultAdapter
    private var recentList: List<String>? = null
    private var mCatSearch: CatSearch? = null
    // Injected through setPresenter and used from onActivityCreated, onStart and the focus
    // listener onward. Using the fragment before injection throws
    // UninitializedPropertyAccessException.
    private lateinit var presenter: SearchPresenter
    private var listener: MapListener? = null
    private var resources: AndroidResources? = null
    // Stays null until onActivityCreated. Text changes before that point schedule no delayed
    // search, because afterTextChanged does nothing while it is null.
    private var handler: Handler? = null

    // Holds the last result set given to showSearchResultSet. The view-on-map button sends it to
    // the host and does nothing while it is still null.
    private var tempResult: List<IdenResult>? = null
    // Cached by showHome and showWork so the home/work click handlers can build a route point
    // without asking the presenter again.
    private var home: TempPlace? = null
    private var work: TempPlace? = null
    private var poiAdapter: MyPlaceAdapter? = null

    // The arguments come from newInstance. If SEARCH_TYPE is missing, the non-null cast below
    // throws, so the fragment cannot be built any other way.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val enum = arguments?.getSerializable(SEARCH_TYPE)
        searchType = enum as Enum<*>
        action = arguments?.getParcelable(SEARCH_ACTION)
        // Runs only on first creation, not after a restore. The view does not exist yet, so
        // showSoftKeyboard takes its toggle path.
        if (savedInstanceState == null) showSoftKeyboard()
    }

    companion object {

        const val SEARCH_TYPE = "SEARCH_TYPE"
        const val SEARCH_ACTION = "SEARCH_BY_ACTION"
        const val VOICE_SEARCH_REQ_CODE = 20
        const val KEYWORD = "Keyword"
        const val CATEGORY = "Category"
        const val SEARCH = "Search"
        const val EXTRA_KEYWORD = "SearchFragment.KEYWORD"
        /**
         * SEARCH_WHAT tags the delayed typing message so afterTextChanged can cancel the pending
         * one. The delay depends on MINIMUM_CHAR: 1500 ms below three characters, 700 ms at three
         * or more. For example, typing "ab" schedules a search at 1.5 s, and typing "c" within
         * that window replaces it with one at 0.7 s.
         */
        const val SEARCH_WHAT = 1001
        const val MINIMUM_CHAR = 3
        const val LONG_TYPING_DELAY = 1500L
        const val SHORT_TYPING_DELAY = 700L

        /**
         * Puts the search type and optional action into the arguments so onCreate can read them
         * back after recreation too.
         */
        fun newInstance(searchType: SearchType, searchAction: SearchAction?): SearchFragment {
            val arguments = Bundle()
            arguments.putSerializable(SEARCH_TYPE, searchType)
            arguments.putParcelable(SEARCH_ACTION, searchAction)
            val fragment = SearchFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_search, container, false)
        initInstances(rootView)
        return rootView
    }

    // presenter.setSearchMode must run before showHome and showWork below, since they read home
    // and work through the presenter.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.search_box).outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_25, R.dimen.shadow_elevation_10)
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_recent_list).outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)
        resources = AndroidResources(requireContext())
        presenter.setSearchMode(searchType)

        requireView().findViewById<ConstraintLayout>(R.id.constraint_current_location)?.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)
        requireView().findViewById<TextView>(R.id.tv_search_current_location)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_search_markOnMap)?.setOnClickListener(this)

        // Created here, after the view exists, so the first delayed search can only run once the
        // views it touches are present.
        handler = TextChangedHandler(this)
        // mapViewModel is only assigned when the host is a MapActivity. Its data is cleared each
        // time this screen is set up.
        if (requireActivity() is MapActivity){
            mapViewModel = (requireActivity() as MapActivity).viewModel
            mapViewModel.clearData()
        }
        showHome()
        showWork()
    }

    // Home is offered only in the three route modes, and only when the presenter has a saved home
    // place. In every other case the home rows are hidden.
    override fun showHome() {
        if (searchType == SearchType.ROUTE_SEARCH_START
            || searchType == SearchType.ROUTE_SEARCH_DESTINATION
            || searchType == SearchType.ROUTE_CURRENT
        ) {
            home = presenter.getHome()
            if (home != null) {
                visibleView(requireView().findViewById(R.id.search_home_work_layout))
                visibleView(requireView().findViewById(R.id.tv_search_home))
                visibleView(requireView().findViewById(R.id.tv_search_home_address))
                // The address is rendered in the current language each time this is called.
                // Clearing the search text calls it again, which refreshes the address.
                requireView().findViewById<TextView>(R.id.tv_search_home_address).text = home?.toAddress(currentLang)
            } else {
                hideHome()
            }
        } else
            hideHome()
    }

    // Hides the home rows but leaves search_home_work_layout visible. onRecentItemItemClick and
    // onTextChanged hide that container separately.
    override fun hideHome() {
        goneView(requireView().findViewById(R.id.tv_search_home))
        goneView(requireView().findViewById(R.id.tv_search_home_address))
        goneView(requireView().findViewById(R.id.divCurNHome))
    }

    // Mirrors showHome for the saved work place, and also shows the divider next to the
    // mark-on-map row.
    override fun showWork() {
        if (searchType == SearchType.ROUTE_SEARCH_START
            || searchType == SearchType.ROUTE_SEARCH_DESTINATION
            || searchType == SearchType.ROUTE_CURRENT) {
            work = presenter.getWork()
            if (work != null) {
                visibleView(requireView().findViewById(R.id.search_home_work_layout))
                visibleView(requireView().findViewById(R.id.tv_search_work))
                visibleView(requireView().findViewById(R.id.tv_search_work_address))
                visibleView(requireView().findViewById(R.id.divCurNMark))
                requireView().findViewById<TextView>(R.id.tv_search_work_address).text = work?.toAddress(currentLang)
            } else {
                hideWork()
            }
        } else
            hideWork()
    }

    override fun hideWork() {
        goneView(requireView().findViewById(R.id.tv_search_work))
        goneView(requireView().findViewById(R.id.tv_search_work_address))
        goneView(requireView().findViewById(R.id.divCurNHome))
    }

    // Labels are set on every resume, so a language change made while away shows up when the
    // screen returns.
    override fun onResume() {
        super.onResume()
        setDefaultText()
    }

    // Reads every label through contextWrapper rather than the layout defaults, so the text
    // follows the wrapper's chosen language.
    private fun setDefaultText() {
        requireView().findViewById<EditText>(R.id.search_edt).hint = contextWrapper.getStringResource(R.string.type_here_to_search)
        requireView().findViewById<TextView>(R.id.tv_more_cat).text = contextWrapper.getStringResource(R.string.more_cat)
        requireView().findViewById<Button>(R.id.btn_view_on_map).text = contextWrapper.getStringResource(R.string.view_on_map_result)
        requireView().findViewById<TextView>(R.id.tv_search_status).text = contextWrapper.getStringResource(R.string.result_not_found)
        requireView().findViewById<TextView>(R.id.tv_search_current_location).text = contextWrapper.getStringResource(R.string.current_location)
        requireView().findViewById<TextView>(R.id.tv_search_markOnMap).text = contextWrapper.getStringResource(R.string.markOnmap)
    }

    // A prefilled action skips typing. The keyword is placed in the box, stored in the recent
    // list, and searched directly by action.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (action != null) {
            // setText triggers onTextChanged, which sets the list to text-change mode. That is why
            // setState comes after it, so the submitted state wins.
            requireView().findViewById<EditText>(R.id.search_edt).setText(action?.keyword)
            requireView().findViewById<EditText>(R.id.search_edt).clearFocus()
            hideSearchStatusBar()
            resultAdapter.setState(LIST_STATE[1])
            // "rec" is the one key for recent keywords. getRecentList and every other store call
            // here use the same key, so changing it in one place splits the history.
            SearchPreference(requireContext()).putRecentValue("rec", requireView().findViewById<EditText>(R.id.search_edt).text.toString())
            presenter.searchByAction(action!!)
        }
    }

    // The result adapter must exist before loadData, which passes it the last category codes. All
    // clicks and text events are routed back into this fragment.
    private fun initInstances(rootView: View) {
        resultAdapter = SearchResultAdapter()
        resultAdapter.setSearchMode(searchType as SearchType)
        resultAdapter.setRecentList(getRecentList())
        resultAdapter.setListener(this)

        loadData()

        rootView.findViewById<EditText>(R.id.search_edt).requestFocus()
        rootView.findViewById<RecyclerView>(R.id.search_result_list)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.search_result_list).adapter = resultAdapter
        rootView.findViewById<EditText>(R.id.search_edt).setOnEditorActionListener(this)
        rootView.findViewById<EditText>(R.id.search_edt).addTextChangedListener(this)

        rootView.findViewById<ImageButton>(R.id.imb_delete_search_text).setOnClickListener(this)
        rootView.findViewById<ImageButton>(R.id.imb_back_search).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_dialog_voice).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_view_on_map).setOnClickListener(this)

        rootView.findViewById<TextView>(R.id.tv_more_cat).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_1st_cat).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_2nd_cat).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_3rd_cat).setOnClickListener(this)

        rootView.findViewById<TextView>(R.id.tv_search_home).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_search_work).setOnClickListener(this)

        rootView.findViewById<RecyclerView>(R.id.rcv_recent_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recentAdapter = RecentListAdapter(getRecentList())
        recentAdapter.setListener(this)
        rootView.findViewById<RecyclerView>(R.id.rcv_recent_list).adapter = recentAdapter

        // Any touch on the result list drops focus from the box. Through the focus listener this
        // hides the keyboard.
        rootView.findViewById<RecyclerView>(R.id.search_result_list).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                requireView().findViewById<EditText>(R.id.search_edt).clearFocus()
                // Returning false leaves the touch unconsumed, so the list still scrolls and takes
                // clicks.
                return false
            }
        })

        // Gaining focus returns the screen to input mode. An empty box shows the idle recent state
        // (0), while existing text goes back to text-change mode and a pending result wait is
        // dropped. Losing focus only hides the keyboard.
        rootView.findViewById<EditText>(R.id.search_edt).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    presenter.notWaitingForResult()
                    resultAdapter.setRecentList(getRecentList())
                    hideSearchStatusBar()
                    if (rootView.findViewById<EditText>(R.id.search_edt).text.isNullOrEmpty()) {
                        resultAdapter.setState(LIST_STATE[0])
                    } else changeToTextChangeMode()
                    showSoftKeyboard()
                    hideLoadingScreen()
                } else {
                    hideSoftKeyboard()
                }
            }
        }

    }

    // Reads the full category list from assets and gives the adapter the stored last three
    // category codes to resolve against it. The delete button calls it again to refresh after a
    // search.
    private fun loadData() {
        allCatSearch = AndroidResources(requireContext()).readAssetsCatSearch()
        val arr = getLastCatCode()
        resultAdapter.setLastCatCode(arr, allCatSearch)
    }

    // The category code is stored as the view tag, and onClick reads it back from there. The icon
    // is looked up by drawable name; a name that does not resolve gives id 0, which leaves the
    // icon empty.
    override fun setFirstCatCode(catCode: String, catname_th: String, catimg: String) {
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_1st_cat)?.text = catname_th
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_1st_cat)?.tag = catCode
        val id = requireContext().resources.getIdentifier(catimg, "drawable", requireContext().packageName)
        requireView().findViewById<TextView>(R.id.tv_1st_cat)?.setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)
    }

    override fun setSecondCatCode(catCode: String, catname_th: String, catimg: String) {
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_2nd_cat)?.text = catname_th
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_2nd_cat)?.tag = catCode
        val id = requireContext().resources.getIdentifier(catimg, "drawable", requireContext().packageName)
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_2nd_cat)?.setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)
    }

    override fun setThirdCatCode(catCode: String, catname_th: String, catimg: String) {
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_3rd_cat)?.text = catname_th
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_3rd_cat)?.tag = catCode
        val id = requireContext().resources.getIdentifier(catimg, "drawable", requireContext().packageName)
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.findViewById<TextView>(R.id.tv_3rd_cat)?.setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)
    }

    // The container is made visible first, because a visible child stays hidden inside a gone
    // parent.
    override fun showCurrentBtn() {
        if (requireView().findViewById<ConstraintLayout>(R.id.constraint_current_location)?.visibility != View.VISIBLE) {
            requireView().findViewById<ConstraintLayout>(R.id.constraint_current_location)?.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_search_current_location)?.visibility = View.VISIBLE
    }

    override fun showMarkOnMap() {
        if (requireView().findViewById<ConstraintLayout>(R.id.constraint_current_location)?.visibility != View.VISIBLE) {
            requireView().findViewById<ConstraintLayout>(R.id.constraint_current_location)?.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_search_markOnMap)?.visibility = View.VISIBLE
    }

    // The two rows get top-rounded and bottom-rounded backgrounds so they read as one grouped card
    // with a divider between them.
    override fun showCurrentDividerAndBg() {
        requireView().findViewById<View>(R.id.divCurNMark)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_search_current_location)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.style_listview_group_touch_top_rounded_12)
        requireView().findViewById<TextView>(R.id.tv_search_markOnMap)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.style_listview_group_touch_bottom_rounded_12)
    }

    override fun hideLastCatList() {
        requireView().findViewById<ConstraintLayout>(R.id.last_category_view)?.visibility = View.GONE
    }

    // Only voice-search results are handled here. Other request codes pass through to the
    // superclass only.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VOICE_SEARCH_REQ_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Takes the first entry of the recognizer's list as the spoken text.
            val resultString = result!![0]
            // Focus is cleared before setting the text so the focus listener does not switch the
            // list back to typing mode and reopen the keyboard.
            requireView().findViewById<EditText>(R.id.search_edt).clearFocus()
            requireView().findViewById<EditText>(R.id.search_edt).setText(resultString)
            requireView().findViewById<EditText>(R.id.search_edt).setSelection(resultString.length)
            presenter.onDoneAction(requireView().findViewById<EditText>(R.id.search_edt).text.toString(), KEYWORD)
            // Set after setText and onDoneAction, so it replaces the text-change state that
            // onTextChanged applied during setText.
            resultAdapter.setState(LIST_STATE[1])
            hideSearchStatusBar()
            SearchPreference(requireContext()).putRecentValue("rec", requireView().findViewById<EditText>(R.id.search_edt).text.toString())
        }
    }

    override fun setPresenter(searchPresenter: SearchPresenter) {
        this.presenter = searchPresenter
    }

    // Called by the presenter with a finished result set. The set is kept for the view-on-map
    // button and the list is switched to state 2.
    override fun showSearchResultSet(resultSet: List<IdenResult>, catSearch: CatSearch?) {
        requireView().findViewById<EditText>(R.id.search_edt)?.clearFocus()
        tempResult = resultSet

        // In the home/work favourite modes, no success bar (with its view-on-map button) is shown.
        if (searchType != SearchType.FAV_HOME && searchType != SearchType.FAV_WORK)
            showSucceedStatusBar()
        resultAdapter.setResultList(resultSet)
        // The adapter is attached again here, so the list shows it even if another adapter was set
        // on it meanwhile.
        requireView().findViewById<RecyclerView>(R.id.search_result_list)?.adapter = resultAdapter
        // A category search passes its CatSearch. The delete button is then shown so the user can
        // clear the category query.
        if (catSearch != null) {
            mCatSearch = catSearch
            requireView().findViewById<ImageButton>(R.id.imb_delete_search_text)?.visibility = View.VISIBLE
        }

        resultAdapter.setState(LIST_STATE[2])
    }

    // Drops focus (and so the keyboard) and shows the fail bar with list state 4.
    override fun showResultNotFound() {
        requireView().findViewById<EditText>(R.id.search_edt)?.clearFocus()

        showFailStatusBar()
        resultAdapter.setState(LIST_STATE[4])
    }

    // Submits whatever is in the box as a keyword search and records it in the recent list. The
    // keyboard's editor action also lands here.
    override fun onRecentItemItemClick() {
        if (requireView().findViewById<ConstraintLayout>(R.id.search_home_work_layout)!=null){
            requireView().findViewById<ConstraintLayout>(R.id.search_home_work_layout).visibility = View.GONE
        }
        requireView().findViewById<EditText>(R.id.search_edt).clearFocus()
        hideSearchStatusBar()
        resultAdapter.setState(LIST_STATE[1])
        presenter.onDoneAction(requireView().findViewById<EditText>(R.id.search_edt).text.toString(), KEYWORD)

        SearchPreference(requireContext()).putRecentValue("rec", requireView().findViewById<EditText>(R.id.search_edt).text.toString())
    }

    // In route modes the saved place becomes a route point, with its name in both language fields.
    // Otherwise the map centres on it and it opens as a place.
    override fun onFavItemClick(tempPlace: TempPlace) {
        when (searchType) {
            SearchType.ROUTE_SEARCH_START,
            SearchType.ROUTE_SEARCH_DESTINATION,
            SearchType.ROUTE_CURRENT -> listener?.setRoutePart(IdenResult(
                name_L = tempPlace.name,
                name_E = tempPlace.name,
                lat = tempPlace.lat,
                lon = tempPlace.lon))
            else -> {
                // lat and lon are force-unwrapped, so a TempPlace with no coordinates throws here.
                listener?.showPoiOnMap(tempPlace.lat!!, tempPlace.lon!!)
                listener?.onPlaceClickListener(tempPlace)
            }
        }
    }

    // Only the current keyword is passed on; the host does its own lookup from it.
    override fun showSearchResultOnMap(resultSet: List<IdenResult>) {
        listener?.showSearchResultOnMap(requireView().findViewById<EditText>(R.id.search_edt).text.toString())
    }

    // Stores the tag as a recent category code and puts the name in the box. The name is then
    // searched as a keyword, not by category code.
    override fun addTagToEdt(name: String, tag: String) {
        requireView().findViewById<ImageButton>(R.id.imb_delete_search_text).visibility = View.VISIBLE
        SearchPreference(requireContext()).putLastCatCode(tag)
        setSearchMessage(name)
        presenter.onDoneAction(name, KEYWORD)
    }

    // The cursor is moved to the end so further typing appends to the message.
    override fun setSearchMessage(message: String) {
        requireView().findViewById<EditText>(R.id.search_edt).setText(message)
        requireView().findViewById<EditText>(R.id.search_edt).setSelection(message.length)
    }

    override fun onViewMoreSearch() {
        requireView().findViewById<EditText>(R.id.search_edt)?.clearFocus()
        listener?.openMoreSearch()
    }

    // Guarded by the context check because the focus listener can call this when the fragment has
    // no context.
    override fun hideSoftKeyboard() {
        if (context != null) {
            val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            if (inputManager.isActive)
                inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    // Skipped in voice mode, where the recognizer replaces typing. Without a view, the keyboard
    // can only be toggled; with one, the box takes focus and the keyboard targets it.
    private fun showSoftKeyboard() {
        if (searchType != SearchType.VOICE_SEARCH) {
            val imm = requireContext().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val edt = view?.findViewById<EditText>(R.id.search_edt)
            if (edt == null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1)
            // Also called from onCreate, before the view exists
            edt?.requestFocus()
            if (edt != null) imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    // Switches the list to state 3 and puts the cursor after the last character, so typing resumes
    // at the end.
    override fun changeToTextChangeMode() {
        resultAdapter.setState(LIST_STATE[3])
        requireView().findViewById<EditText>(R.id.search_edt)?.requestFocus()
        val editTextLength = requireView().findViewById<EditText>(R.id.search_edt)?.text?.length ?: 0
        if (editTextLength > 0) requireView().findViewById<EditText>(R.id.search_edt)?.setSelection(editTextLength)
    }

    // The stored recent list is cast to ArrayList<String>. Both adapters take this fresh copy each
    // time it is refreshed.
    private fun getRecentList(): ArrayList<String> {
        return SearchPreference(requireContext()).getRecentValue("rec") as ArrayList<String>
    }

    private fun getLastCatCode(): ArrayList<String>{
        return SearchPreference(requireContext()).getLast3CatCode()
    }

    override fun showSnackBar() {
        val snackBar = TSnackBar(requireContext())
        snackBar.getTopSnackBar(requireView(), "", "No Internet Connection", Toast.LENGTH_SHORT).show()
    }

    // Collapses the whole status bar, including the view-on-map button, whenever the input is
    // edited or a new search starts.
    private fun hideSearchStatusBar() {
        requireView().findViewById<Button>(R.id.btn_view_on_map).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_search_by).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_search_status).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar).visibility = View.GONE
    }

    // The success form has a top-rounded background and shadow so it joins the result list below,
    // and shows the search source in place of the status text.
    private fun showSucceedStatusBar() {
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.setBackgroundResource(R.drawable.bg_white_top_rounded_12)
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.outlineProvider = FirstShadowOutlineProvider(R.dimen.radius_rec, R.dimen.shadow_elevation_4)
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_view_on_map)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_search_status)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_search_by)?.visibility = View.VISIBLE
    }

    // The fail form is a fully rounded standalone card that shows only the "not found" text, with
    // no view-on-map button.
    private fun showFailStatusBar() {
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.setBackgroundResource(R.drawable.bg_white_rounded_12)
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.findViewById<TextView>(R.id.tv_search_status)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_search_by)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_view_on_map)?.visibility = View.GONE
    }

    // Fills the "searched from" caption shown by the success bar, choosing between map centre and
    // current location.
    override fun setSearchSource(isSearchFromMapCenter: Boolean) {
        val textMsg = if (isSearchFromMapCenter) contextWrapper.getString(R.string.search_from_mapCenter) else contextWrapper.getString(R.string.search_from_current)
        requireView().findViewById<ConstraintLayout>(R.id.search_result_status_bar)?.findViewById<TextView>(R.id.tv_search_by)?.text = textMsg
    }

    // If no activity can handle speech recognition, the exception is caught and nothing is shown.
    override fun showVoiceSearchDialog(intent: Intent) {
        try {
            startActivityForResult(intent, VOICE_SEARCH_REQ_CODE)
        } catch (e: ActivityNotFoundException) {
        }
    }

    // Picks the action by search type. Route modes set a route point, the favourite modes save
    // home or work, and other modes send the whole list with the clicked position to the host.
    override fun onSearchResultClick(idenResult: List<IdenResult>, position: Int) {
        when (searchType) {
            SearchType.ROUTE_SEARCH_START,
            SearchType.ROUTE_SEARCH_DESTINATION,
            SearchType.ROUTE_CURRENT -> {
                // The picked result is changed in place, so its lat/lon stay replaced in the list
                // passed in.
                val result = idenResult[position]
                // Route points take the first route coordinate when one exists
                result.latLonRoute1.firstOrNull()?.let { point ->
                    result.lat = point.y
                    result.lon = point.x
                }
                listener?.setRoutePart(result)
            }
            // The strings "home" and "work" tell the host which favourite to store.
            SearchType.FAV_HOME -> listener?.setHomeWork(idenResult[position], "home")
            SearchType.FAV_WORK -> listener?.setHomeWork(idenResult[position], "work")
            else -> listener?.gotSearchResult(idenResult, true, position, requireView().findViewById<EditText>(R.id.search_edt).text.toString())
        }
    }

    // The visibility check means repeated calls while loading do not reset the list state each
    // time.
    override fun showLoadingScreen() {
        if (requireView().findViewById<ConstraintLayout>(R.id.search_loading_progressbar)?.visibility != View.VISIBLE) {
            resultAdapter.setState(LIST_STATE[1])
            requireView().findViewById<ConstraintLayout>(R.id.search_loading_progressbar)?.visibility = View.VISIBLE
        }
    }

    override fun hideLoadingScreen() {
        requireView().findViewById<ConstraintLayout>(R.id.search_loading_progressbar)?.visibility = View.GONE
    }

    override fun addKeyword(keyword: String) {
        requireView().findViewById<EditText>(R.id.search_edt).setText(keyword)
        requireView().findViewById<EditText>(R.id.search_edt).setSelection(keyword.length)
    }

    // Replaces the adapter's suggestion list and redraws the whole list.
    override fun setAutoSearchList(jsonArr: JSONArray, keyword: String) {
        resultAdapter.setAutoSearchList(jsonArr)
        resultAdapter.notifyDataSetChanged()
    }

    // Only the current-location route mode brings back the current-location card when the box is
    // empty.
    override fun showRouteModeMenu(rootView: View) {
        if (searchType == SearchType.ROUTE_CURRENT){
            requireView().findViewById<ConstraintLayout>(R.id.constraint_current_location)?.visibility = View.VISIBLE
        }
    }

    // Uses the nullable view because onTextChanged can call it at any time the watcher fires.
    private fun hideRouteModeMenu() {
        if (view?.findViewById<ConstraintLayout>(R.id.constraint_current_location)?.visibility == View.VISIBLE){
            view?.findViewById<ConstraintLayout>(R.id.constraint_current_location)?.visibility = View.GONE
        }
    }

    // The one path from the debounce handler into the presenter's typing search.
    private fun searchWith(keyword: String) {
        presenter.onTyping(keyword)
    }

    // Handler() binds to the Looper of the thread that builds it, which is the main thread in
    // onActivityCreated. So messages run on the UI thread.
    private class TextChangedHandler(fragment: SearchFragment) : Handler() {

        /**
         * The weak reference lets the fragment be collected while a delayed search is still
         * queued. A message that fires after that finds null and is dropped.
         */
        private val reference: WeakReference<SearchFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SEARCH_WHAT) {
                val fragment = reference.get()
                // The keyword is read from the message bundle, so the search uses the text as it
                // was when the message was queued.
                val keyword = msg.data.getString(EXTRA_KEYWORD, "")
                fragment?.searchWith(keyword)
            }
        }

    }

    // Starts the presenter with the visible fragment. destroy is paired with onDestroy, not
    // onStop.
    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    // A host that is not a MapListener fails at once, which is why listener is set whenever the
    // fragment is attached.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MapListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement MapListener")
        }
    }

    override fun onDetach() {
        // The view is already destroyed at this point
        view?.findViewById<EditText>(R.id.search_edt)?.clearFocus()
        super.onDetach()
    }

    // Dispatches every registered click by view id; ids with no branch are ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imb_back_search -> {
                // In route modes, back returns to the route page. Other modes pop the host's stack
                // and then run the activity's back handling.
                if (searchType == SearchType.ROUTE_SEARCH_START || searchType == SearchType.ROUTE_SEARCH_DESTINATION || searchType == SearchType.ROUTE_CURRENT) listener?.showRoutePage()
                else {
                    requireView().findViewById<EditText>(R.id.search_edt)?.clearFocus()
                    listener?.popUpStack()
                    requireActivity().onBackPressed()
                }
            }
            R.id.btn_dialog_voice -> {
                presenter.onSearchByVoice()
            }
            R.id.imb_delete_search_text -> {
                // Resets the screen to its idle state. Pending auto search and result waits are
                // dropped, categories and recents are reloaded, and the text is cleared. Clearing
                // the text runs the empty branch of onTextChanged, and requestFocus then runs the
                // focus listener.
                presenter.unsubscribeAutoSearch()
                presenter.notWaitingForResult()
                presenter.setLastCatCode()
                loadData()
                recentAdapter.setRecentList(getRecentList(), "")
                requireView().findViewById<EditText>(R.id.search_edt)?.text?.clear()
                requireView().findViewById<ImageButton>(R.id.imb_delete_search_text)?.visibility = View.GONE
                resultAdapter.setState(LIST_STATE[0])
                requireView().findViewById<EditText>(R.id.search_edt)?.requestFocus()
            }
            R.id.btn_view_on_map -> {
                // Position -1 with false marks "show all results" rather than a single picked
                // result.
                tempResult?.let {
                    listener?.gotSearchResult(it, false, -1, requireView().findViewById<EditText>(R.id.search_edt).text.toString(), searchType)
                }
            }
            R.id.tv_more_cat -> {
                requireView().findViewById<EditText>(R.id.search_edt)?.clearFocus()
                listener?.openMoreSearch()
            }
            R.id.tv_1st_cat,
            R.id.tv_2nd_cat,
            R.id.tv_3rd_cat -> {
                requireView().findViewById<EditText>(R.id.search_edt)?.clearFocus()
                // The tag was set by setFirstCatCode, setSecondCatCode or setThirdCatCode to the
                // category code.
                val catCode = v.tag.toString()
                presenter.setCatCode(catCode)
            }
            R.id.tv_search_current_location -> {
                presenter.onCurrentLocationClicked()
            }
            R.id.tv_search_markOnMap -> {
                // The favourite modes open the mark-on-map page for that type. Other modes ask the
                // host to add a location for a route.
                if (searchType == SearchType.FAV_HOME || searchType == SearchType.FAV_WORK) {
                    listener?.navMarkOnMapPage(searchType)
                } else {
                    listener?.showAddLocationFromRoute()
                }
            }
            R.id.tv_search_work -> {
                work?.let {
                    // The route point uses the localized "my work" label in both name fields, with
                    // the saved coordinates.
                    val str = contextWrapper.getStringResource(R.string.my_work)
                    listener?.setRoutePart(IdenResult(
                        name_L = str,
                        name_E = str,
                        lat = it.lat,
                        lon = it.lon
                    ))
                }
            }
            R.id.tv_search_home -> {
                home?.let {
                    val str = contextWrapper.getStringResource(R.string.my_home)
                    listener?.setRoutePart(IdenResult(
                        name_L = str,
                        name_E = str,
                        lat = it.lat,
                        lon = it.lon
                    ))
                }
            }
        }
    }

    // Runs on every edit. Suggestions and favourite matches are cleared and the recent list is
    // reloaded. Non-empty text then shows the result area and filters it; empty text restores the
    // idle panels for the current mode.
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        hideSearchStatusBar()
        resultAdapter.clearAutoSearchList()
        resultAdapter.clearFavoriteList()
        recentList = SearchPreference(requireContext()).getRecentValue("rec")
        resultAdapter.setRecentList(getRecentList())
        // The idle panels (recent list, last categories, home/work, route menu) are hidden so only
        // filtered results show.
        if (s.isNotEmpty()) {
            hideLastCatList()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_recent_list).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.constraint_search_result).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.search_home_work_layout).visibility = View.GONE

            hideRouteModeMenu()
            requireView().findViewById<ImageButton>(R.id.imb_delete_search_text)?.visibility = View.VISIBLE
            resultAdapter.setRecentKeyWord(s.toString())
            resultAdapter.getFilter().filter(s)
            resultAdapter.setState(LIST_STATE[3])
        } else if (s.isEmpty()) {
            showHome()
            showWork()
            recentAdapter.setRecentList(getRecentList(), s.toString())
            // Each mode restores its own idle shortcuts. For example, ROUTE_SEARCH_START gets the
            // current-location and mark-on-map rows but no category list. Types not listed get
            // none of them.
            when (searchType) {
                SearchType.NORMAL_SEARCH,
                SearchType.VOICE_SEARCH -> visibleView(requireView().findViewById(R.id.last_category_view))
                SearchType.ROUTE_CURRENT,
                SearchType.ROUTE_SEARCH_DESTINATION -> {
                    visibleView(requireView().findViewById(R.id.last_category_view))
                    showMarkOnMap()
                }
                SearchType.ROUTE_SEARCH_START,
                SearchType.FAV_HOME,
                SearchType.FAV_WORK -> {
                    showCurrentBtn()
                    showMarkOnMap()
                }
            }
            requireView().findViewById<ConstraintLayout>(R.id.constraint_recent_list).visibility = View.VISIBLE
            // Force-unwraps the view, so this branch requires the view to exist whenever the text
            // is emptied.
            showRouteModeMenu(this.view?.rootView!!)
            showSoftKeyboard()
            requireView().findViewById<NestedScrollView>(R.id.constraint_search_result).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.imb_delete_search_text)?.visibility = View.GONE
            resultAdapter.setState(LIST_STATE[0])
        }
    }

    // Debounces the typing search, and for three or more characters also checks for a typed
    // coordinate and local favourite matches. Any pending search is cancelled first, so only the
    // last edit within the delay reaches the presenter.
    override fun afterTextChanged(s: Editable) {
        handler?.let {
            it.removeMessages(SEARCH_WHAT)
            val bundle = Bundle().apply {
                putString(EXTRA_KEYWORD, s.toString())
            }
            val msg = Message().apply {
                what = SEARCH_WHAT
                data = bundle
            }

            // Short input waits longer and clears the coordinate row. Home/work show only when the
            // box is empty.
            if (s.length < MINIMUM_CHAR) {
                it.sendMessageDelayed(msg, LONG_TYPING_DELAY)
                hideSearchLocation()
                if (s.isNotEmpty()) {
                    hideHome()
                    hideWork()
                } else {
                    showHome()
                    showWork()
                }
            } else {
                var isCoordinateMode = true

                // Input such as "lat, lon" or "lat lon" is treated as a coordinate
                val textString = s.toString()
                // The text is split on commas first; with fewer than two parts, single spaces act
                // as separators. Both "13.75, 100.5" and "13.75 100.5" become two parts.
                val splitText = textString.trimStart().trimEnd().split(',').let { row ->
                    if (row.size < 2) textString.trimStart().trimEnd().replace(" ", ",").split(",") else row
                }

                val locationList = arrayListOf<Double>()

                // Every part must pass isDouble. One failure, such as a word or a whole number
                // like "13", turns coordinate mode off for the whole input.
                for (value in splitText) {
                    val doubleValue = value.trimStart().trimEnd()
                    if (isDouble(doubleValue))
                        locationList.add(doubleValue.toDouble())
                    else
                        isCoordinateMode = false
                }

                // Exactly two numbers are needed. They are tried as lat,lon first and then
                // swapped. "100.5 13.75" fails as lat 100.5 (above 90) but passes swapped, giving
                // lat 13.75 and lon 100.5.
                if (isCoordinateMode) {
                    if (locationList.size == 2) {
                        if (isValidLatLon(locationList[0], locationList[1])) {
                            val lat = locationList[0]
                            val lon = locationList[1]
                            showSearchLocation()
                            setLocationDetail(lat, lon)
                        } else if (isValidLatLon(locationList[1], locationList[0])) {
                            val lat = locationList[1]
                            val lon = locationList[0]
                            showSearchLocation()
                            setLocationDetail(lat, lon)
                        } else {
                            hideSearchLocation()
                        }
                    } else {
                        hideSearchLocation()
                    }
                } else {
                    hideSearchLocation()
                }


                // Local favourites matching the trimmed text are offered alongside the remote
                // search. Without any matches, the adapter's favourite section is turned off.
                val list = presenter.getPoiByName(s.toString().trimStart().trimEnd())
                if (!list.isNullOrEmpty()){
                    showPoiData(list, s.toString())
                    resultAdapter.setFavoriteList(list, s.toString())
                } else {
                    resultAdapter.setFavourite(false)
                }

                // Queued after the local checks; the remote search runs 700 ms later unless
                // another edit replaces it.
                it.sendMessageDelayed(msg, SHORT_TYPING_DELAY)
            }



        }

    }

    private fun showPoiData(data: List<TempPlace>, markText: String) {
        poiAdapter?.updatePlace(data, markText)
    }

    // The label shows the coordinate to five decimals. Lat 13.75 and lon 100.5 give "<go to>
    // N13.75000 E100.50000".
    private fun setLocationDetail(lat: Double, lon: Double) {
        val strGoTo = contextWrapper.getStringResource(R.string.go_to)
        requireView().findViewById<TextView>(R.id.tv_search_lat_lon).text = String.format("%s N%.5f E%.5f", strGoTo, lat, lon)
        // The click handler is reset on each call and captures the current lat/lon. In route modes
        // it identifies the point for the route; otherwise it shows the point on the map.
        requireView().findViewById<ConstraintLayout>(R.id.search_location_layout).onSingleClick {
            if (searchType == SearchType.ROUTE_SEARCH_START || searchType == SearchType.ROUTE_SEARCH_DESTINATION || searchType == SearchType.ROUTE_CURRENT) {
                listener?.identifyLocationForRoute(lat, lon)
            } else listener?.showSearchLocationOnMap(lat, lon)
        }
    }

    // The bounds are inclusive, so 90 and 180 (and their negatives) count as valid.
    private fun isValidLatLon(lat: Double, lng: Double): Boolean {
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180)
            return false
        else
            return true
    }

    // Needs an optional sign, digits, exactly one separator from the character class, and more
    // digits. "13.75" matches, while "13" and ".5" do not.
    private fun isDouble(data: String): Boolean {
        return Pattern.matches("^[\\\\+-]?[0-9]+[\\\\.\\\\,]{1}[0-9]+\$", data)
    }

    private fun showSearchLocation() {
        visibleView(requireView().findViewById<ConstraintLayout>(R.id.search_location_layout))
    }

    private fun hideSearchLocation() {
        goneView(requireView().findViewById<ConstraintLayout>(R.id.search_location_layout))
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    // Any editor action (the keyboard's search or enter key) submits the current text. Returning
    // true consumes the event.
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        onRecentItemItemClick()
        return true
    }

    override fun onRecentTagClick(catSearch: CatSearch) {
        // catCode is force-unwrapped, so a recent tag without a code throws.
        presenter.setCatCode(catSearch.catCode!!)
    }

    override fun setCurrentToFav(type: String) {
        listener?.setCurrentLocationToFav(type)
    }

    // Request code 1 is passed to the activity overload, so the result goes to the host activity,
    // not to this fragment's onActivityResult.
    override fun alertNoLocation(it: ResolvableApiException) {
        it.startResolutionForResult(activity, 1)
    }

    override fun locationTurnOn() {
        listener?.setCurrentLocationToRoute()
    }

    // point.y is logged as lat and point.x as lon. The same search is sent both to Firebase and to
    // the app's own log, with a timestamp in seconds.
    override fun logging(param: NTLocationSearchParameter) {
        val bundle = Bundle()
        bundle.putString("lat" , param.point.y.toString())
        bundle.putString("lon", param.point.x.toString())
        bundle.putString("keyword", param.keyword)
        FirebaseLogging.logActivity(requireContext(), SEARCH, bundle)

        val log = Logs("Search","Keyword",param.keyword,System.currentTimeMillis()/1000)
        AnalyticsApplication(requireContext()).sendLog(log)
    }

    override fun loggingCategory(param: NTLocationSearchParameter) {
        // Checks isAdded first because requireContext throws when the fragment has no context. For
        // category searches, the parameter's keyword field carries the category code.
        if (isAdded) {
            val bundle = Bundle()
            bundle.putString("lat" , param.point.y.toString())
            bundle.putString("lon", param.point.x.toString())
            bundle.putString("catcode", param.keyword)
            FirebaseLogging.logActivity(requireContext(), SEARCH, bundle)

            val log = Logs("Search","Category",param.keyword,System.currentTimeMillis()/1000)
            AnalyticsApplication(requireContext()).sendLog(log)
        }
    }

}
