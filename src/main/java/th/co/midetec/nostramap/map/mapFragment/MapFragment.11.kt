package th.co.midetec.nostramap.map.mapFragment

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import org.json.JSONObject
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.ShortLink
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.StandardShare
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapFragment : AbsBaseFragment(), MapFragmentContract.MapView, View.OnClickListener, IndoorListener, BottomSheetEx.BottomSheetListener {
    var presenter: MapFragmentContract.MapPresenter? = null
    lateinit var viewModel: MapViewModel
    private lateinit var loadingDialog: MyDialog

    lateinit var poiGraphicOverlay: GraphicsOverlay
    lateinit var viewOnMapGraphicOverlay: GraphicsOverlay
    lateinit var layerGraphicOverlay: GraphicsOverlay
    lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    private lateinit var mRouteGraphicOverlay: GraphicsOverlay
    private lateinit var mTextGraphicOverlay: GraphicsOverlay
    lateinit var mRouteGraphicOverlay2: GraphicsOverlay
    private lateinit var mRoutePinGraphicOverlay: GraphicsOverlay
    lateinit var mSelectPointGraphicOverlay: GraphicsOverlay

    lateinit var mBottomSheet: BottomSheetEx

    override fun setTagMap(mapTag: String) {
        // The tag is stored on the MapView itself so that getTagMap can read the current mode back
        // from the view.
        requireView().findViewById<MapView>(R.id.mMap_view).tag = mapTag
        when (mapTag) {
            "TAG_DEFAULT" -> {
                // Returning to the default mode re-shows the POI and layer overlays and brings the
                // map menu back if it was hidden.
                checkCurrentScale()
                showGraphicPoi()
                if (requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility == View.GONE) {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility = View.VISIBLE
                }
            }
            "TAG_VIEW_FEED" -> {
                requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.GONE
                presenter?.setIndoorInvisible()
                // The feed view hides the indoor list, the indoor state and the layer overlay,
                // whatever the map type.
                layerGraphicOverlay.isVisible = false
            }
            else -> {
                requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.GONE
                // In other modes the indoor state is only cleared on the "StreetMap" map type.
                if(viewModel.mapType == "StreetMap") presenter?.setIndoorInvisible()
            }
        }
    }

    override fun getTagMap(): String {
        // Reads back the tag set by setTagMap; if no tag was ever set, this returns the string
        // "null".
        return requireView().findViewById<MapView>(R.id.mMap_view).tag.toString()
    }

    override fun changeBsFavBtn() {
        mBottomSheet.onClickedFavAndLoggedIn()
    }

    override fun onDbChange() {
        presenter?.reloadPoi()
    }

    override fun updateBottomSheetBtn() {
        mBottomSheet.setFavBtnClicked()
    }

    override fun showMaxPoi() {
        mBottomSheet.showMaxPoi()
    }

    override fun removePoi() {
        poiGraphicOverlay.graphics?.clear()
    }

    private val onSuccess: (String) -> Unit = {}
    private val onFailure: (Throwable) -> Unit = {}

    override fun onShareClicked(idenResult: IdenResult?) {
        val resources = AndroidResources(requireContext())
        val shortLink = ShortLink(
                languageCode = resources.getLocales(),
                lat = idenResult!!.lat!!,
                lon = idenResult.lon,
                name = idenResult.name_L).toJson()
        // The loading dialog is shown before the share service is called.
        loadingDialog.createLoadingDialog(isIconVisible = false, showShadow = false)
        presenter?.shareLogging(idenResult.nostraId, idenResult.mapKey)

        // The short link is serialised to a JSON string and then parsed back into a JSONObject for
        // the service.
        StandardShare.callServiceShare(context = requireContext(), from = "SHARE_POI", data = JSONObject(shortLink), onSuccess = onSuccess, onFailure = onFailure)
    }

    private fun showStandardDialogShare(shortLink: String){
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink)
        // The chooser result comes back through onActivityResult with this request code.
        startActivityForResult(Intent.createChooser(shareIntent,"Share via"), 45125)
    }

    private fun showAlert(title: String, message: String) {
        TSnackBar(requireContext()).getTopSnackBar((requireView().findViewById<CoordinatorLayout>(R.id.coordinate_mapFm)) as View, title, message, 0).show()
    }

    override fun hideGraphicForMark() {
        // Unlike hideGraphicRoute, this also hides the POI overlay. The layer and view-on-map
        // overlays are left as they are.
        poiGraphicOverlay.isVisible = false
        mRouteGraphicOverlay.isVisible = false
        mRouteGraphicOverlay2.isVisible = false
        mDirectionsGraphicOverlay.isVisible = false
        mSelectPointGraphicOverlay.isVisible = false
        mRoutePinGraphicOverlay.isVisible = false
        mTextGraphicOverlay.isVisible = false
    }

    override fun hideGraphicRoute() {
        mRouteGraphicOverlay2.isVisible = false
        mRouteGraphicOverlay.isVisible = false
        mDirectionsGraphicOverlay.isVisible = false
        mSelectPointGraphicOverlay.isVisible = false
        mRoutePinGraphicOverlay.isVisible = false
        mTextGraphicOverlay.isVisible = false
    }

    override fun showGraphicRoute() {
        mRouteGraphicOverlay2.isVisible = true
        mRouteGraphicOverlay.isVisible = true
        mRoutePinGraphicOverlay.isVisible = true
        mDirectionsGraphicOverlay.isVisible = true
        mSelectPointGraphicOverlay.isVisible = true
        mTextGraphicOverlay.isVisible = true
    }

    override fun showGraphicPoi() {
        poiGraphicOverlay.isVisible = true
        layerGraphicOverlay.isVisible = true
    }

    override fun hideGraphicForRoute() {
        // An empty POI overlay keeps its current visibility; only an overlay holding pins is
        // hidden.
        if(poiGraphicOverlay.graphics.isNotEmpty()) {
            poiGraphicOverlay.isVisible = false
        }
        layerGraphicOverlay.isVisible = false
        viewOnMapGraphicOverlay.isVisible = false
    }

    override fun hideMenuBtn() {
        // The visibility check makes the fade run only on a real change, so repeated calls don't
        // replay the animation.
        if(requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_to_bottom)
            setDefaultMapMenu()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).startAnimation(animation)
        }
    }

    override fun showMenuBtn() {
        if(requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility == View.GONE) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_bottom)
            setDefaultMapMenu()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility =  View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).startAnimation(animation)
        }
    }

    /**
     * Only the first graphic whose "id" attribute matches is removed. The return right after the
     * removal ends the loop, so iteration never continues over the changed collection.
     */
    override fun findDeletedPoi(poiID: String) {
        poiGraphicOverlay.graphics?.forEach{
            if(it.attributes.containsKey("id")) {
                if(it.attributes["id"].toString() == poiID) {
                    poiGraphicOverlay.graphics.remove(it)
                    return
                }
            }
        }
    }

    // Pins are only added when the activity was not opened with an action.
    override fun addPoi(pinPoi: Graphic) {
        // A missing "action_key" extra is treated as empty, so the pin is still added.
        val action = requireActivity().intent.getStringExtra("action_key")  ?: ""
        if (action?.isEmpty() == true) {
            poiGraphicOverlay.graphics.add(pinPoi)
        }
    }
}
