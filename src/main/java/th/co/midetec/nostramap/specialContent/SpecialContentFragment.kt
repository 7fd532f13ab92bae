/*
 * Shows special-content map layers in groups in a RecyclerView and lets the user switch each layer
 * on or off. onViewCreated sets up the toolbar, creates the open-layer preference store and the
 * Gson instance, and then starts the presenter. The presenter later calls showSpecialContent with
 * the loaded groups. That method reads the open layers back from the same preference store so the
 * adapter can mark them. The adapter's toggle callbacks write or remove entries in that store,
 * tell the host activity and log an analytics event.
 */
package th.co.midetec.nostramap.specialContent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs

class SpecialContentFragment : AbsBaseFragment(), SpecialContentContract.View, View.OnClickListener {

    /**
     * Filled through setPresenter, which SpecialContentPresenter calls from its init block; while
     * it is null, the lifecycle forwards to the presenter are skipped.
     */
    private var presenter: SpecialContentContract.Presenter? = null
    /**
     * Host callback, set only when the attached context implements SpecialContentListener and
     * cleared again in onDetach, so no callback reaches a detached host.
     */
    private var specailContentListener: SpecialContentListener? = null
    private lateinit var gson: Gson
    private lateinit var openLayerPref: OpenLayerPreference

    companion object {
        /**
         * Event name used by both analytics paths in logLayer.
         */
        private const val MAPLAYER: String = "MapLayer"
        /**
         * Key passed to getAllLayer when the open layers are collected.
         */
        private const val LAYER: String = "layer"
        private const val LAYER_UPPERCASE: String = "Layer"

        fun newInstance(): SpecialContentFragment {
            return SpecialContentFragment()
        }
    }

    override fun showMoreSpecialContent() {
    }

    override fun showSearchContent() {
    }

    override fun showSpecialContent(specialList: ArrayList<List<LayerInfo>>, gInfoList: List<GroupInfo>) {

        // Each stored open layer is decoded back to LayerInfo so the adapter gets the set that is
        // already switched on; the map keys are ignored because each value holds the full JSON.
        val mapLayer = openLayerPref.getAllLayer(LAYER)
        val currentLang = currentLang
        val listIsInView = ArrayList<LayerInfo>()
        mapLayer.entries.forEach { (_, value) ->

            val layerInfo: LayerInfo = gson.fromJson(value.toString(), LayerInfo::class.java)
            listIsInView.add(layerInfo)

        }

        // A new adapter is built on every call, replacing any earlier one, and it gets a mutable
        // copy of the group list.
        val adapter = SpecialContentAdapter(specialList, adapterListener, listIsInView, gInfoList.toMutableList(), currentLang)
        requireView().findViewById<RecyclerView>(R.id.rcv_spc_fm).adapter = adapter
    }

    override fun setPresenter(presenter: SpecialContentContract.Presenter) {
        this.presenter = presenter
    }

    private val adapterListener = object : OnSpecialContentClick {
        override fun onSubItemSelectChange(isSelected: Boolean, layerInfo: LayerInfo) {

            // The storage key prefers the table name and falls back to mapKey when that is null or
            // empty, e.g. lyrTblName "" with mapKey "m1" gives "m1"; the presenter's
            // setIsViewLayer keys layers the same way.
            val mapKey = if (layerInfo.lyrTblName.isNullOrEmpty()) layerInfo.mapKey else layerInfo.lyrTblName

            // Selecting stores the layer's JSON under that key and asks the host to open it, and
            // deselecting removes the key and asks the host to close it.
            when {
                isSelected -> {
                    openLayerPref.putString(mapKey, layerInfo.toJson())
                    specailContentListener?.onOpenOrCloseLayer(layerInfo, true)
                }
                !isSelected -> {
                    openLayerPref.removeString(mapKey)
                    specailContentListener?.onOpenOrCloseLayer(layerInfo, false)
                }
            }

            // The same event is logged for opening and for closing.
            logLayer(layerInfo)
        }

        // Forwards to the host with no start point.
        override fun onSeeMoreContent(layerInfo: LayerInfo) {
            specailContentListener?.onSpecialContentClick(layerInfo, null)
        }

    }


    override fun onDestroy() {
        // Lets the presenter save the seen-layer state before the fragment goes away.
        presenter?.destroy()
        super.onDestroy()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun onAttach(context: Context) {

        // A host that does not implement the listener leaves the field null, so toggles still
        // update preferences but no host callback runs.
        if (context is SpecialContentListener) {
            specailContentListener = context
        }
        super.onAttach(context)
    }

    override fun onDetach() {
        specailContentListener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the host is not an AppCompatActivity.
        val parentActivity = activity as AppCompatActivity

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_spc_fm)
        parentActivity.setSupportActionBar(toolbar)

        parentActivity.supportActionBar?.apply {

            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
            title = contextWrapper.getString(R.string.special_content_title)
        }

        val context = requireContext()
        openLayerPref = OpenLayerPreference(context)

        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.text_profile_color))
        // These padding values are raw pixels, so the visible spacing changes with screen density.
        toolbar.setPadding(0, 64, 0, 24)

        requireView().findViewById<View>(R.id.fakeBackBtn).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_spc_fm).layoutManager = LinearLayoutManager(contextWrapper, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rcv_spc_fm).isNestedScrollingEnabled = false

        gson = Gson()

        // Called last so that openLayerPref and gson are set before showSpecialContent can use
        // them; calling it earlier could touch an uninitialised lateinit.
        presenter?.start()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_special_content, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.fakeBackBtn -> {
                activity?.onBackPressed()
            }
        }
    }

    private fun logLayer(layerInfo: LayerInfo) {

        val bundle = Bundle()
        bundle.putString("action", LAYER_UPPERCASE)
        bundle.putString("mapkey", layerInfo.mapKey)

        FirebaseLogging.logActivity(requireContext(), MAPLAYER, bundle)

        // The timestamp is in whole seconds, e.g. 5,999 ms becomes 5.
        Logs(MAPLAYER, LAYER_UPPERCASE, layerInfo.mapKey, System.currentTimeMillis() / 1000).also { logs ->
            AnalyticsApplication(requireContext()).sendLog(logs)
        }
    }
}
