package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.google.android.gms.common.api.ResolvableApiException
import com.google.gson.Gson
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreference
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.Calculator
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.midetec.nostramap.view.dialog.MyDialog
import java.util.Locale
import java.util.concurrent.ExecutionException

class MapPresenter : MapFragmentContract.MapPresenter, MyDialog.WarningLoginListener {
    private lateinit var resource: AndroidResources
    private lateinit var mLocation: FuseLocationSource
    private lateinit var gson: Gson
    private lateinit var openLayerPref: OpenLayerPreference
    private lateinit var layerPref: LayerConfigPreference
    private lateinit var layerList: ArrayList<LayerInfo>
    private lateinit var imageLayers: List<ArcGISMapImageLayer>
    private lateinit var copy: CopyDialog
    private var locationSetting: ResolvableApiException? = null
    lateinit var view: MapFragmentContract.MapView

    override fun getOpenLayerList() {
        for ((_, value) in openLayerPref.getAllLayer("layer")) {
            // Entries are appended without clearing, so each call adds the stored layers again.
            layerList.add(gson.fromJson("$value", LayerInfo::class.java))
        }
        // The traffic layer is restored before the view is told the open layers are ready.
        getTrafficLayer()
        view.showAlreadyOpenLayer()
    }

    override fun hasOpenLayer(): Boolean {
        val allLayer = openLayerPref.getAllLayer("layer")
        // Both a null map and an empty one count as no open layer.
        return allLayer?.isNotEmpty() == true
    }

    private fun openLayerByAction(mapKey: String) {
        val layerByMapKey = getLayerByMapKey(mapKey)
        layerByMapKey?.let { layer ->
            layerList.add(layer)
            ShareLink.lyrTblName = layer.lyrTblName ?: ""
            openLayerPref.putString(layer.lyrTblName ?: "", layer.toJson())
            if (mapKey == "traffic") {
                openCloseTraffic()
            } else {
                val layerByMapKey1 = getLayerByMapKey(ShareLink.layer)
                view.openLayerByAction(layerByMapKey1, true)
            }
        }
    }

    override fun openDynamicLayer(layerInfo: LayerInfo) {
        var isOpen = false
        // Every image layer with this mapKey is shown. A new layer is added only when none
        // matches, so reopening does not stack duplicates.
        for (i in imageLayers) {
            if (i.id == layerInfo.mapKey) {
                i.isVisible = true
                isOpen = true

            }
        }
        if (!isOpen) {
            addAndShowImageLayer(layerInfo)
        }
    }

    override fun hideImageLayer(layerInfo: LayerInfo) {
        for (i in imageLayers) {
            if (i.id == layerInfo.mapKey) {
                i.isVisible = false
            }
        }
    }

    private fun getLayerByMapKey(mapKey: String): LayerInfo? {
        // The "new lInfo" list is preferred, and "lInfo" is used when it is null or empty.
        val layerList = layerPref.getList("new " + "lInfo")
        val lList = if (layerList.isNullOrEmpty()) {
            layerPref.getList("lInfo")
        } else {
            layerList
        }
        val list = ArrayList<LayerInfo>()
        lList?.let {
            for ((_, value1) in lList) {
                list.add(gson.fromJson(value1.toString(), LayerInfo::class.java))
            }
        }
        // Only the first comma-separated part of the key is compared, ignoring case
        return list.firstOrNull {
            // For example, the key "Traffic,abc" matches a layer whose mapKey is "traffic".
            it.mapKey?.lowercase(Locale.getDefault()) == (mapKey.split(",").getOrNull(0)?.lowercase(Locale.getDefault()) ?: "")
        }
    }

    internal fun getTrafficLayer() {
        val traffic = openLayerPref.getTraffic()
        // Gson returns null for null or empty JSON, so nothing is added when no traffic layer is
        // stored.
        val trf = gson.fromJson(traffic, LayerInfo::class.java)
        trf?.let { traffic ->
            addTrafficLayer(traffic)
        }
    }

    override fun onTouch(location: Point, isTouchCurrent: Boolean) {
        if (isTouchCurrent) {
            onLongTouch(location, null ,isTouchCurrent)
        } else {
            view.clearPinGraphic()
            view.clearBottomSheetMap()
        }
    }

    override fun clearPinMarkOnMap() {
        view.clearPinGraphic()
    }

    override fun onLongTouch(location: Point, currentLocation: Point?,isTouchCurrent: Boolean) {
        // Existing graphics are cleared first so only the new pin stays on the map.
        clearGraphic()
        preparePinGraphic(location)
        view.dialogHandler(false, 4,isTouchCurrent)
        view.showIdenProgressBar()
        // Distance to the current location is only measured for a touch away from the current
        // position, with no pending location-settings failure and a known current location;
        // otherwise 0.0 is passed.
        identifyLocation(location, isTouchCurrent,if(!isTouchCurrent && checkingLocationService() == null && currentLocation != null)Calculator().distanceCalculate(location.y, location.x, currentLocation.y, currentLocation.x) else 0.0)
    }

    override fun setHideIndoor() {
        for (i in imageLayers) {
            i.isVisible = false
        }
    }

    override fun setShowIndoor() {
        view.showIndoorLayer()
    }

    override fun preparePinGraphic(point: Point) {
        // The cast fails if the resource is not a PictureMarkerSymbol.
        val pSymbol = resource.pinGraphic.get() as PictureMarkerSymbol
        view.drawGraphic(Graphic(point, pSymbol),point)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun createPinAndPanToLocation(point: Point, scale: Double?) {
        val pSymbol = resource.pinGraphic.get() as PictureMarkerSymbol
        view.drawGraphic(Graphic(point, pSymbol),point,scale)
    }

    override fun focusCurrentLocation(){
        view.panToCurrent()
    }


    override fun onCurrentLocationBtnClick() {
        // Null means no resolvable settings failure has been recorded.
        if (checkingLocationService() == null) {
            view.changeMapMode()
        } else {
            view.showLocationAlert(locationSetting)
        }
    }

    override fun onDialogCopyClicked() {
        copy.onCopyClick()
    }

    override fun setTagMap(mapTag: String) {
        view.setTagMap(mapTag)
    }

    private fun checkInternetConnection(): Boolean {
        return resource.isInternetConnect()
    }

    // Returns the last known result; the listeners update it when the settings check completes
    private fun checkingLocationService(): ResolvableApiException? {

        val task = mLocation.locationSetting
        task.addOnFailureListener {
            if (it is ResolvableApiException) {
                locationSetting = it
            }
        }
        task.addOnSuccessListener {
            locationSetting = null
        }
        // The listeners fire later, so this returns the result of an earlier check. On the first
        // call it is null, which callers treat as location available.
        return locationSetting
    }
}
