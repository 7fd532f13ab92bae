/*
 * Shows the user's favourite places, home and work entries and saved routes in one RecyclerView,
 * and hands all data work to a presenter that it receives through setPresenter. The presenter
 * calls back into the view methods, which change the adapter and then scroll back to the first row
 * the user was looking at; a scroll listener keeps that row up to date. The host activity is
 * picked up in onAttach as FavoriteListener and MapListener, for navigation, map reloads and route
 * mode. Sharing builds a ShortLink JSON body, shows a loading dialog and opens a share chooser
 * with the returned link. The presenter is started in onResume, stopped in onStop and destroyed in
 * onDestroyView.
 */
package th.co.midetec.nostramap.favourite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_favourite.*
import kotlinx.android.synthetic.main.fragment_favourite.view.*
import org.json.JSONObject
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.ShortLink
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.search.SearchType
import th.co.midetec.nostramap.utils.StandardShare
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.dialog.MyDialog

class FavouriteFragment : AbsBaseFragment(), FavouriteContract.View,
    SwipeRefreshLayout.OnRefreshListener, FavouriteFmAdapter.OnFavoriteListener {

    /**
     * Set only through setPresenter; every call on it is a safe call, so nothing happens until a
     * presenter is set.
     */
    private var presenter: FavouriteContract.Presenter? = null
    private var adapter: FavouriteFmAdapter? = null
    private var favUtils: FavoriteUtils? = null

    private var services: Services? = null
    private var listener: FavoriteListener? = null
    private var mapListener: MapListener? = null
    private var route: ArrayList<RouteData>? = null
    /**
     * Created in initInstance, so the share path and its callbacks need the view to have been
     * created first.
     */
    private lateinit var loadingDialog: MyDialog

    /**
     * Adapter position of the top visible row. It is reset to 0 each time the view is built and
     * then passed to scrollToCurrentPosition after each adapter change, so the list stays where
     * the user left it.
     */
    private var firstSeenViewPosition = 0

    override fun setPresenter(presenter: FavouriteContract.Presenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    /**
     * initInstance runs on the newly inflated view before it is returned, so the toolbar, loading
     * dialog and list are ready before onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_favourite, container, false)
                    .also {
                        initInstance(it)
                    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These objects are created after the view exists; onRefresh and onResume reach them
        // through safe calls, so they do nothing if called before this point.
        services = Services(requireContext())
        favUtils = FavoriteUtils.getInstance(requireContext().applicationContext)
    }

    private fun initInstance(rootView: View) {
        // The cast fails if the host activity is not an AppCompatActivity, because the toolbar is
        // installed as its support action bar.
        val activity = (activity as AppCompatActivity)
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar_favourite)
        loadingDialog = MyDialog(requireContext())
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        activity.supportActionBar?.title = contextWrapper.getString(R.string.fav_title)
        // These padding values are in raw pixels, not dp.
        toolbar.setPadding(0, 64, 0, 24)
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.text_profile_color))
        firstSeenViewPosition = 0
        rootView.rcv_favourite.layoutManager = LinearLayoutManager(requireContext(),
            LinearLayoutManager.VERTICAL,
            false)

        rootView.rcv_favourite.addOnScrollListener(favListScrollListener)
    }

    private val favListScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = recyclerView.layoutManager as LinearLayoutManager
            // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when no row is
            // visible.
            firstSeenViewPosition = manager.findFirstVisibleItemPosition()
        }
    }

    /**
     * Each call builds a new adapter that replaces the old one. The trailing lambda sends a tapped
     * route to mapListener to show route mode. Pull-to-refresh is wired only here, so it starts
     * working once the first list has been shown.
     */
    override fun showFavList(faveList: List<TempPlace>, home: List<TempPlace>, work: List<TempPlace>, route: ArrayList<RouteData>?) {
        adapter = FavouriteFmAdapter(
            faveList,
            home,
            work,
            route) {
                mapListener?.showRouteMode(it)
            }
        rcv_favourite?.adapter = adapter
        adapter?.setListener(this)
        // With no item animator, the notifyDataSetChanged calls that follow redraw the list
        // without change animations.
        rcv_favourite?.itemAnimator = null
        swipe_refresh_fav?.setOnRefreshListener(this)
    }

    /**
     * Replaces the home entry in the current adapter and then restores the scroll position; it
     * does nothing if no list has been shown yet.
     */
    override fun setHome(myPlace: TempPlace) {
        adapter?.setNewHome(myPlace)
        scrollToCurrentPosition(firstSeenViewPosition)
    }
    override fun setWork(myPlace: TempPlace) {
        adapter?.setNewWork(myPlace)
        scrollToCurrentPosition(firstSeenViewPosition)
    }

    /**
     * The argument is an adapter position. The list is scrolled so that this item is the first
     * one shown.
     */
    private fun scrollToCurrentPosition(previousLastPosition: Int) {
        if (rcv_favourite != null) {
            (rcv_favourite.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(previousLastPosition, 0)
        }
    }

    override fun onRefresh() {
        // Pulls data only when the Wi-Fi data setting is true (true if unset) or Wi-Fi is
        // connected. The spinner is cleared in either case.
        if (SettingSharedPre(requireContext()).readBool(R.string.key_wifi_data, true) ||
            AndroidResources(requireContext()).isWifiConnect()) {
            favUtils?.pullData()
        }
        swipe_refresh_fav?.isRefreshing = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each listener is kept only if the host implements it; otherwise it stays null and every
        // call through it is skipped.
        if (context is FavoriteListener) {
            listener = context
        }
        if (context is MapListener) {
            mapListener = context
        }

    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroyView() {
        // The presenter is destroyed before the base class tears down the view.
        presenter?.destroy()
        super.onDestroyView()
    }

    /**
     * onClick My Place Item
     * @param myPlace : TempPlace
     * */
    override fun onFavouriteClickListener(myPlace: TempPlace) {
        listener?.onPlaceClickListener(myPlace)
    }

    override fun showDialogMyPlaceMenu(myPlace: TempPlace) {
        presenter?.createDialog(myPlace)
    }

    override fun showDialogMyRouteMenu(myRoute: RouteData) {
        presenter?.createDialogRoute(myRoute)
    }

    override fun onEditWork(work: TempPlace) {
        presenter?.createHWDialog(work)
    }

    override fun onEditHome(home: TempPlace) {
        presenter?.createHWDialog(home)
    }

    /**
     * Gives null when no presenter is set.
     */
    override fun getMyRoute() =
            presenter?.getListRoute()

    override fun editPlaceName(myPlace: TempPlace) {
        listener?.navEditPlaceName(myPlace)
    }

    override fun showSearchResultOn() {
        adapter?.setSearchResult()
    }

    /**
     * Ignored when the view is gone, because the synthetic rcv_favourite is then null.
     */
    override fun updateList(mPlace: TempPlace) {
        if (rcv_favourite != null) {
            adapter?.addMyPlace(mPlace)
            adapter?.notifyDataSetChanged()
            scrollToCurrentPosition(firstSeenViewPosition)
        }
    }

    override fun updatePoiList(myHome: List<TempPlace>) {
        adapter?.renewPoiList(myHome)
        adapter?.notifyDataSetChanged()
        scrollToCurrentPosition(firstSeenViewPosition)
    }

    override fun onHomeClicked() {
        listener?.navSearchFav(SearchType.FAV_HOME)
    }

    override fun onWorkClicked() {
        listener?.navSearchFav(SearchType.FAV_WORK)
    }

    override fun deletedPlace(placeId: String) {
        if (rcv_favourite != null) {
            adapter?.findDeletedPlace(placeId)
            scrollToCurrentPosition(firstSeenViewPosition)
        }
        // The map reload runs even when the list view no longer exists.
        listener?.reLoadMapPoi()
    }

    override fun deletedRoute(id: String) {
        if (rcv_favourite != null) {
            adapter?.findDeletedRoute(id)
            scrollToCurrentPosition(firstSeenViewPosition)
        }
    }

    override fun showLoadingProgress() {
        // The spinner is shown and then hidden after 2000 ms if it is still showing. The null
        // check inside the delayed block covers a view that was destroyed during the wait.
        swipe_refresh_fav?.isRefreshing = true
        Handler().postDelayed(
                {
                if (swipe_refresh_fav != null) {
                    if (swipe_refresh_fav?.isRefreshing!!)
                        swipe_refresh_fav?.isRefreshing = false
                }
            },
            2000
        )
    }

    override fun hideLoadingProgress() {
        // Clears the spinner only if it is currently showing.
        if (swipe_refresh_fav.isRefreshing) {
            swipe_refresh_fav.isRefreshing = false
        }
    }

    // share & result
    private val onSuccess: (String) -> Unit = { shortLink ->
        loadingDialog.hideLoadingDialog()
        if (shortLink.isNotEmpty()) {
            // An empty short link is treated as no result and shows the "No Result" alert.
            showStandardDialogShare(shortLink)
        } else {
            showAlert("", "No Result")
        }
    }

    /**
     * The loading dialog is always hidden; an alert is shown only when the error has a message.
     */
    private val onFailure: (Throwable) -> Unit = {
        loadingDialog.hideLoadingDialog()
        it.message?.let { it1 -> showAlert("", it1) }
    }

    override fun showShareDialog(myPlace: TempPlace) {
        // The request holds the device locale, the place's coordinates and its name. It is turned
        // into a JSON string and then parsed back into a JSONObject for the service call, whose
        // result arrives through onSuccess or onFailure.
        val request = ShortLink(AndroidResources(requireContext()).getLocales(), myPlace.lat, myPlace.lon, myPlace.name).toJson()
        val body = JSONObject(request)
        loadingDialog.createLoadingDialog(false, false)
        StandardShare.callServiceShare(requireContext(), SHARE_POI, body, onSuccess, onFailure)
    }

    private fun showStandardDialogShare(shortLink: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shortLink)
        // The link is sent as plain text through a system chooser titled "Share via", using the
        // request code SHARE_REQ_CODE.
        startActivityForResult(Intent.createChooser(sharingIntent, "Share via"), SHARE_REQ_CODE)
    }

    private fun showAlert(alertTitle: String, alertMessage: String) {
        // The snackbar is anchored to cons_favourite_fm, so it can only be shown while the view
        // exists.
        TSnackBar(requireContext()).getTopSnackBar(cons_favourite_fm,
            alertTitle,
            alertMessage,
            0)
            .show()
    }

    override fun createDeleteAlertDialog(positiveBtnListener: () -> Unit) {
        // Pressing OK runs the given callback. Cancel has no listener, so it only closes the
        // dialog; the same applies to the place dialog below.
        AlertDialog.Builder(requireContext())
            .setTitle(contextWrapper.getString(R.string.delete_fav_route_message))
            .setPositiveButton(contextWrapper.getString(R.string.ok)
            ) { _, _ -> positiveBtnListener() }
            .setNegativeButton(contextWrapper.getString(R.string.cancel), null)
            .show()
    }

    override fun createDeleteMyPlaceAlertDialog(positiveBtnListener: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setTitle(contextWrapper.getString(R.string.delete_fav_place_message))
            .setPositiveButton(contextWrapper.getString(R.string.ok)
            ) { _, _ -> positiveBtnListener() }
            .setNegativeButton(contextWrapper.getString(R.string.cancel), null)
            .show()
    }

    override fun updateMapGP() {
        listener?.reLoadMapPoi()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is started each time the fragment resumes, not only once, and the services
        // preload runs with no callback.
        presenter?.start()
        services?.preLoad(null)
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun showSnackBarAlert(title: String, message: String) {
        // requireView throws if the fragment has no view when this is called.
        TSnackBar(requireContext())
            .getTopSnackBar(requireView(),
                title,
                message,
                0)
            .show()
    }

    override fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(requireContext(), logFunction, bundle)
        // Before the log is sent, its timestamp is set to whole seconds since the epoch.
        logs.dt = (System.currentTimeMillis() / 1000)
        AnalyticsApplication(requireContext()).sendLog(logs)
    }

    override fun onUpdateRouteData() {
        if (rcv_favourite != null) {
            presenter?.let {
                // The presenter supplies the routes through a callback. That callback swaps the
                // adapter's route list, redraws the list and restores the scroll position, and it
                // does not check the view again.
                it.getAllRoute { route ->
                    adapter?.setMyRoute(route)
                    adapter?.notifyDataSetChanged()
                    scrollToCurrentPosition(firstSeenViewPosition)
                }
            }
        }
    }

    companion object {
        private const val SHARE_REQ_CODE = 45125
        private const val SHARE_POI = "SHARE_POI"

        /**
         * Creates the fragment with no arguments; a presenter still has to be supplied through
         * setPresenter.
         */
        fun newInstance() = FavouriteFragment()
    }
}
