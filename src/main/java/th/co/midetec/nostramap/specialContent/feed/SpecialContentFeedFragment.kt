/*
 * Shows a searchable, sortable feed of special-content places in a RecyclerView and passes user
 * actions to a presenter that calls back into this view. The presenter arrives through
 * setPresenter and is driven by the fragment's lifecycle: started in onStart, stopped in onStop,
 * destroyed in onDestroy. Search typing is debounced through a Handler message before it reaches
 * the presenter. Scrolling near the end asks for more items, and a swipe asks for a refresh, both
 * using the current sortBy value. Map, route, save and layer-opening events go out to the host
 * activity when it implements FeedListener.
 */
package th.co.midetec.nostramap.specialContent.feed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.json.JSONObject
import java.lang.ref.WeakReference
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.LayerSHortLink
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.remote.feed.FeedResponse
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.StandardShare
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.dialog.DialogListListener
import th.co.midetec.nostramap.view.dialog.ListDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

/**
 * Acts as the feed view for the presenter and as the click handler for the sort button and the
 * view-on-map label.
 */
class SpecialContentFeedFragment : AbsBaseFragment(), SpecialContentFeedContract.View, View.OnClickListener {

    companion object {
        private const val FEED = "feed"
        private const val SPECIALCONTENT = "SpecialContent"
        private const val SHARE = "Share"
        private const val NULL = "NULL"
        private const val SHARE_FEED = "SHARE_FEED"
        const val EXTRA_KEYWORD = "SpecialContentFeedFragment.keyword"
        const val SHARE_REQ_CODE = 45125
        const val SEARCH_WHAT = 1001
        /**
         * A keyword of at least MINIMUM_CHAR characters waits this long before searching; shorter
         * text waits LONG_TYPING_DELAY.
         */
        const val SHORT_TYPING_DELAY = 700L //typing delay for 3 or more chars
        const val LONG_TYPING_DELAY = 1500L //typing delay for fewer than 3 chars
        const val MINIMUM_CHAR = 3
    }

    /**
     * Every call goes through ?., so any event that arrives before setPresenter is silently
     * ignored.
     */
    private var presenter: SpecialContentFeedContract.Presenter? = null
    /**
     * Replaced as a whole by each showFeed call; addMoreFeed and showLoadMoreProgress dereference
     * it with !!, so they need showFeed to have run first.
     */
    private var adapter: FeedAdapter? = null
    /**
     * Sort key passed to refresh and load-more. The default "distance" matches menu index 0 in
     * dialogClickListener.
     */
    private var sortBy: String = "distance"
    private var resources: AndroidResources? = null
    /**
     * Created in onActivityCreated, so text changes before then post no search.
     */
    private var handler: FeedMessageHandler? = null
    private val feedShareListener = FeedShareListener()
    private var lisDialog: ListDialog? = null
    private lateinit var loadingDialog: MyDialog
    private lateinit var openLayerPref: OpenLayerPreference
    /**
     * Set only when the attached context implements FeedListener and cleared in onDetach. Calls
     * through a null listener do nothing.
     */
    internal var listener: FeedListener? = null

    override fun setPresenter(presenter: SpecialContentFeedContract.Presenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_special_content_feed, container, false)
    }

    /**
     * Wires the toolbar, list, swipe refresh, search box, sort dialog and map label. The handler
     * and openLayerPref are created here, so the callbacks that use them need this method to have
     * run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity as AppCompatActivity
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_spc_feed_title)
        val context = requireContext()
        loadingDialog = MyDialog(context)

        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        activity.supportActionBar?.title = contextWrapper.getString(R.string.special_content_title)

        resources = AndroidResources(requireContext())
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.text_profile_color))

        requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).addOnScrollListener(rcvScrollListener)
        requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).setOnTouchListener(rcvOnTouchListener)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_feed).setOnRefreshListener {
            presenter?.onRefresh(sortBy)
        }
        requireView().findViewById<EditText>(R.id.edt_search_feed).onFocusChangeListener = edtFocusListener
        requireView().findViewById<ImageButton>(R.id.btn_clear_search_feed).setOnClickListener(onClearSearchClick)
        requireView().findViewById<EditText>(R.id.edt_search_feed).addTextChangedListener(textChangeListener)
        // The sort menu strings come from a resource array. Their positions must match the indexes
        // handled in dialogClickListener.
        lisDialog = ListDialog(requireContext(), requireContext().resources.getStringArray(R.array.feed_sort_menu), dialogClickListener)
        requireView().findViewById<ImageButton>(R.id.btn_sort_feed).setOnClickListener(this)

        this.handler = FeedMessageHandler(this)
        requireView().findViewById<View>(R.id.tv_view_feed_on_map).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_view_feed_on_map).text = contextWrapper.getString(R.string.view_on_map)

        openLayerPref = OpenLayerPreference(requireContext())
    }

    /**
     * Creates a new adapter for each full result, so earlier appended pages and the load-more row
     * are dropped.
     */
    override fun showFeed(feedList: FeedResponse, gotLocation: Boolean) {
        adapter = FeedAdapter(feedList, gotLocation, feedShareListener)
        requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).adapter = adapter
    }

    override fun viewFeedItemOnMap(mFeed: FeedPoi) {
        listener?.showFeedItemOnMap(mFeed)
    }

    /**
     * Builds a short-link request from the layer's map key, the feed id and the current locales,
     * then shows a blocking loading dialog. The share event is logged before the network call, so
     * it is recorded even if the call fails. The result arrives in onSuccess or onFailure.
     */
    override fun showDialogShare(mFeed: FeedPoi, layerInfo: LayerInfo) {
        val locales = AndroidResources(requireContext()).getLocales()
        val layerShort = LayerSHortLink(layerInfo.mapKey, mFeed.id, locales)
        val json = JSONObject(layerShort.toJson())
        val header = SHARE_FEED
        loadingDialog.createLoadingDialog(false, false)

        shareLogging("", layerInfo.mapKey)

        StandardShare.callServiceShare(requireContext(), header, json, onSuccess, onFailure)
    }

    /**
     * Always closes the loading dialog first. An empty short link shows a "No Result" alert
     * instead of the chooser.
     */
    private val onSuccess : (String) -> Unit = {shortLink ->
        loadingDialog.hideLoadingDialog()
        if(shortLink.isNotEmpty()) showStandardDialogShare(shortLink)
        else showAlert("", "No Result")
    }

    /**
     * Closes the loading dialog. A throwable with no message produces no alert.
     */
    private val onFailure : (Throwable) -> Unit = { t ->
        loadingDialog.hideLoadingDialog()
        if (t.message != null) showAlert("", t.message!!)
    }

    override fun showLoadingDialog() {
        loadingDialog.createLoadingDialog(false, false)
    }

    override fun hideLoadingDialog() {
        loadingDialog.hideLoadingDialog()
    }

    /**
     * Wraps the link in a plain-text ACTION_SEND inside a chooser, started with SHARE_REQ_CODE.
     */
    private fun showStandardDialogShare(shortLink: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shortLink)
        startActivityForResult(Intent.createChooser(intent, "Share via"), SHARE_REQ_CODE)
    }

    private fun showAlert(title: String, message: String) {
        val rootView = requireView().findViewById<ConstraintLayout>(R.id.costraint_feed)
        TSnackBar(requireContext()).getTopSnackBar(rootView, title, message, 0).show()
    }

    /**
     * The adapter returns a position, and the list jumps to the item just before it. For example,
     * a returned 20 scrolls to position 19.
     */
    override fun addMoreFeed(moreFeedList: FeedResponse) {
        val lastVisiblePosition = adapter!!.addMoreFeedList(moreFeedList)
        val lastVisibleY = lastVisiblePosition - 1
        adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).scrollToPosition(lastVisibleY)
    }

    override fun scrollToFeedID(position: Int) {
        requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).scrollToPosition(position)
    }

    override fun showRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_feed)?.isRefreshing = true
    }

    override fun cancelRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_feed)?.isRefreshing = false
    }

    /**
     * Adds the adapter's load-more row and refreshes the whole list with notifyDataSetChanged.
     */
    override fun showLoadMoreProgress() {
        val lastPosition = adapter!!.itemCount
        val lastView = requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).getChildAt(lastPosition)
        val lastVisibleY = if (lastView != null) requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).getChildLayoutPosition(lastView) else 0
        adapter?.showLoadMore()
        adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm).scrollY = lastVisibleY
    }

    /**
     * Does nothing when no feed has been shown yet. Otherwise it removes the adapter's load-more
     * row and redraws the list.
     */
    override fun hideLoadMore() {
        if (adapter != null) {
            val lastPosition = adapter!!.itemCount
            val lastView = requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm)?.getChildAt(lastPosition)
            val lastVisibleY: Int?
            lastVisibleY = if (lastView != null) {
                requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm)?.getChildLayoutPosition(lastView)
            } else {
                0
            }
            adapter?.hideLoadMore()
            adapter?.notifyDataSetChanged()
            if (lastVisibleY != null) requireView().findViewById<RecyclerView>(R.id.rcv_feed_fm)?.scrollY = lastVisibleY
        }
    }

    /**
     * Fades the search bar in, then gives the edit text focus. That focus triggers
     * edtFocusListener, which opens the keyboard.
     */
    override fun showSearchEditText() {
        requireView().findViewById<ConstraintLayout>(R.id.constraint_search_feed)?.let {
            fadingShowAnimation(it)
        }
        requireView().findViewById<EditText>(R.id.edt_search_feed)?.requestFocus()
    }

    /**
     * During each fade, turns off clickability on the sort button, map label, search box and clear
     * button, and turns it back on in onAnimationEnd.
     */
    private val fadeHideListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator?) {
            requireView().findViewById<ImageButton>(R.id.btn_sort_feed)?.isClickable = false
            requireView().findViewById<TextView>(R.id.tv_view_feed_on_map)?.isClickable = false
            requireView().findViewById<EditText>(R.id.edt_search_feed).isClickable = false
            requireView().findViewById<ImageButton>(R.id.btn_clear_search_feed).isClickable = false
        }

        override fun onAnimationRepeat(animator: Animator?) {

        }

        override fun onAnimationEnd(animator: Animator?) {
            requireView().findViewById<ImageButton>(R.id.btn_sort_feed)?.isClickable = true
            requireView().findViewById<TextView>(R.id.tv_view_feed_on_map)?.isClickable = true
            requireView().findViewById<EditText>(R.id.edt_search_feed).isClickable = true
            requireView().findViewById<ImageButton>(R.id.btn_clear_search_feed).isClickable = true
        }

        override fun onAnimationCancel(animator: Animator?) {

        }
    }

    /**
     * The view becomes GONE right away, and the alpha animation then runs on the hidden view for
     * 200 ms.
     */
    private fun fadingHideAnimation(v: View) {
        v.visibility = View.GONE
        val animation = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f)
        if (animation.isStarted) {

        }
        animation.addListener(fadeHideListener)
        animation.duration = 200
        animation.start()
    }

    /**
     * Makes the view visible at once and raises alpha from 0 to 1 over 200 ms, using the same
     * click-blocking listener as the hide animation.
     */
    private fun fadingShowAnimation(v: View) {
        v.visibility = View.VISIBLE
        val animation = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f)
        if (animation.isStarted) {

        }
        animation.addListener(fadeHideListener)
        animation.duration = 200
        animation.start()
    }

    /**
     * Checks the view's current focus state rather than the callback flag, and hides or shows the
     * soft keyboard to match.
     */
    private val edtFocusListener = View.OnFocusChangeListener { view, b ->
        if (!view.isFocused) {
            hideSoftKeyboard()
        } else {
            showSoftKeyboard()
        }
    }

    /**
     * Any drag on the list clears focus from the search box, and the focus listener then hides the
     * keyboard. Returning false lets the RecyclerView still handle the touch and scroll.
     */
    private val rcvOnTouchListener = View.OnTouchListener { view, event ->
        when (event?.action) {
            MotionEvent.ACTION_MOVE -> {
                requireView().findViewById<EditText>(R.id.edt_search_feed).clearFocus()
            }
        }

        false
    }

    /**
     * Clearing the text fires textChangeListener, which hides the clear button and schedules a
     * search for the empty keyword.
     */
    private val onClearSearchClick = View.OnClickListener {
        requireView().findViewById<EditText>(R.id.edt_search_feed).text.clear()
    }

    /**
     * Hides the keyboard only if the input method manager reports it is active, using this
     * fragment's window token.
     */
    private fun hideSoftKeyboard() {
        val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isActive) {
            inputManager.hideSoftInputFromWindow(this.view?.windowToken, 0)
        }
    }

    private fun showSoftKeyboard() {
        val imm = requireContext().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Debounces search. Each edit removes any pending SEARCH_WHAT message and posts a new one
     * holding the full text. Only text that stays unchanged for the whole delay reaches the
     * presenter. For example, "ca" waits 1500 ms, but typing "t" within that time cancels it, and
     * "cat" is searched 700 ms later.
     */
    private val textChangeListener = object : TextWatcher {
        override fun afterTextChanged(text: Editable) {
            handler?.let {
                it.removeMessages(SEARCH_WHAT)

                val data = Bundle()
                data.putString(EXTRA_KEYWORD, text.toString())

                val msg = Message()
                msg.what = SEARCH_WHAT
                msg.data = data

                if (text.length < MINIMUM_CHAR) {
                    it.sendMessageDelayed(msg, LONG_TYPING_DELAY)
                } else {
                    it.sendMessageDelayed(msg, SHORT_TYPING_DELAY)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Shows the clear button whenever the box holds any text and hides it when the text is
        // empty.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s?.length == 0) requireView().findViewById<ImageButton>(R.id.btn_clear_search_feed).visibility = View.GONE
            else requireView().findViewById<ImageButton>(R.id.btn_clear_search_feed).visibility = View.VISIBLE
        }
    }

    /**
     * Maps menu index 0 to "distance" and 1 to "name". Any other index means "date". Each choice
     * also sets the matching icon on the sort button. The presenter sorts first, and sortBy is
     * then saved for later refresh and load-more calls.
     */
    private val dialogClickListener = object : DialogListListener {
        override fun onListClick(itemNumber: Int) {
            val sortType = when (itemNumber) {
                0 -> {
                    requireView().findViewById<ImageButton>(R.id.btn_sort_feed).setImageResource(R.drawable.ic_layer_distance)
                    "distance"
                }
                1 -> {
                    requireView().findViewById<ImageButton>(R.id.btn_sort_feed).setImageResource(R.drawable.ic_layer_a_to_z)
                    "name"
                }
                else -> {
                    requireView().findViewById<ImageButton>(R.id.btn_sort_feed).setImageResource(R.drawable.ic_layer_timeline)
                    "date"
                }
            }
            presenter?.sort(sortType)
            sortBy = sortType
        }
    }

    /**
     * Triggers load-more only on downward scrolls. With 10 items and 4 children laid out, a last
     * visible position of 6 gives 4+6=10, which is not above 10. Position 7 gives 11, so loadMore
     * runs. The check repeats on every scroll event while the condition holds, so one gesture can
     * call loadMore many times.
     */
    private val rcvScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            if (dy > 0) {
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount

                if (visibleItemCount + linearLayoutManager.findLastVisibleItemPosition() > totalItemCount) {
                    presenter?.loadMore(sortBy)
                }
            }
        }
    }

    /**
     * The presenter is started before the superclass onStart.
     */
    override fun onStart() {
        presenter?.start()
        super.onStart()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    /**
     * Keeps the host activity as the listener only when it implements FeedListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FeedListener) {
            listener = context as FeedListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Hides the keyboard and destroys the presenter before the fragment's own teardown.
     */
    override fun onDestroy() {
        hideSoftKeyboard()
        presenter?.destroy()
        super.onDestroy()
    }

    /**
     * Handles the sort button and the view-on-map label. Other views are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_sort_feed -> lisDialog?.createListDialog()
            R.id.tv_view_feed_on_map -> presenter?.onViewOnMapClick()
        }
    }

    /**
     * Stores the layer's JSON in the open-layer preferences, keyed by its table name or by an
     * empty key when the name is null, then asks the listener to open the layer.
     */
    override fun sendLayerInfo(layerInfo: LayerInfo) {
        openLayerPref.putString(layerInfo.lyrTblName ?: "", layerInfo.toJson())
        listener?.onOpenLayer(layerInfo)
    }

    override fun saveSucceed(tempFeedPost: Int) {
        val snackbar = TSnackBar(requireContext())
        val rootView = requireView().findViewById<ConstraintLayout>(R.id.costraint_feed)
        val title = contextWrapper.getString(R.string.completed_en)
        val message = contextWrapper.getString(R.string.save_fav_alert_en)
        snackbar.getTopSnackBar(rootView, title, message, 1).show()
    }

    override fun updateIconSeveSucceed(tempFeedPost: Int) {
        adapter?.saveFeedAtPosition(tempFeedPost)
    }

    override fun deleteSaveSucceed(tempFeedPost: Int) {
        adapter?.deleteSaveFeedAtPosition(tempFeedPost)
    }

    override fun alertMaxDB() {
        val snackbar = TSnackBar(requireContext())
        val rootView = requireView().findViewById<ConstraintLayout>(R.id.costraint_feed)
        val message = contextWrapper.getString(R.string.fave_exceed_max_en)
        snackbar.getTopSnackBar(rootView, "", message, 2).show()
    }

    /**
     * Records a feed view twice: as a Firebase event with action "feed" and the map key, and as a
     * Logs entry whose timestamp is in whole seconds since the epoch.
     */
    override fun feedLogging(layerInfo: LayerInfo) {
        val bundle = Bundle()
        bundle.putString("action", "feed")
        bundle.putString("mapkey", layerInfo.mapKey)
        FirebaseLogging.logActivity(requireContext(), SPECIALCONTENT, bundle)

        val analyticsApplication = AnalyticsApplication(requireContext())
        val logs = Logs(SPECIALCONTENT, FEED, layerInfo.mapKey, System.currentTimeMillis() / 1000)
        analyticsApplication.sendLog(logs)
    }

    /**
     * Builds the share event bundle and Logs record with act set to NULL, then passes them to
     * logging, which adds the timestamp.
     */
    private fun shareLogging(nostraId: String, mapKay: String) {
        val bundle = Bundle()
        bundle.putString("nostraId", nostraId)
        bundle.putString("mapkay", mapKay)

        val logs = Logs()
        logs.func = SHARE
        logs.act = NULL
        logs.value = nostraId
        logging(SHARE, bundle, logs)
    }

    /**
     * Sends the bundle to Firebase under logFunction, stamps logs.dt in epoch seconds, and sends
     * the record through AnalyticsApplication.
     */
    override fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(requireContext(), logFunction, bundle)
        logs.dt = System.currentTimeMillis() / 1000
        val analyticsApplication = AnalyticsApplication(requireContext())
        analyticsApplication.sendLog(logs)
    }

    /**
     * Created in onActivityCreated on the main thread, so delayed search messages run on that
     * thread. The fragment is held only through a WeakReference. If the fragment has been
     * collected, the lookup gives null and the message is dropped.
     */
    private class FeedMessageHandler(fragment: SpecialContentFeedFragment) : Handler() {
        val reference = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SEARCH_WHAT -> {
                    val mFragment = reference.get()
                    // Falls back to an empty keyword when the bundle has no EXTRA_KEYWORD.
                    val keyword = msg.data.getString(EXTRA_KEYWORD, "")
                    mFragment?.presenter?.onTextChange(keyword)
                }
            }
        }

    }

    /**
     * Receives adapter item events and forwards them to the presenter or to the host listener.
     */
    private inner class FeedShareListener : FeedAdapterListener {
        /**
         * Save and delete-save both hand the item and its position to presenter.saveTempFeed. They
         * differ only in the true or false passed to the listener. The position lets the later
         * callbacks update the right row.
         */
        override fun onFeedClickSave(mFeed: FeedPoi, position: Int, eventListener: FeedLoginListener) {
            presenter?.saveTempFeed(mFeed, position)
            listener?.clickSaveOnFeed(true)
        }

        override fun onFeedClickDeleteSave(mFeed: FeedPoi, position: Int, eventListener: FeedLoginListener) {
            presenter?.saveTempFeed(mFeed, position)
            listener?.clickSaveOnFeed(false)
        }

        override fun onFeedItemClick(mFeed: FeedPoi) {
            presenter?.onFeedItemClick(mFeed)
        }

        /**
         * The presenter resolves the item's location under the "feed" tag, and the callback passes
         * the result to the listener to route on the map.
         */
        override fun onFeedRouteClick(mFeed: FeedPoi) {
            presenter?.idenLocation(mFeed, "feed") {
                listener?.routeFeedItemOnMap(it)
            }
        }

        override fun onFeedClickShare(mFeed: FeedPoi) {
            presenter?.onFeedClickShare(mFeed)
        }
    }
}
