package th.co.midetec.nostramap.map.mapFragment

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.security.UserCredential
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreference
import th.co.midetec.nostramap.log.AnalyticsPref
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.FeaturesItemDirections
import th.co.midetec.nostramap.model.PanData
import th.co.midetec.nostramap.model.ProbeData
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.view.dialog.MyDialog
import java.util.Locale

class MapPresenter (private val resource: AndroidResources,
                    private val mLocation: FuseLocationSource,
                    internal val viewModel: MapViewModel,
                    private val layerPref: LayerConfigPreference,
                    private val analyticsPref: AnalyticsPref): MapFragmentContract.MapPresenter, MyDialog.WarningLoginListener {

    internal lateinit var view: MapFragmentContract.MapView

    companion object {
    }

    private lateinit var imageLayers: MutableList<ArcGISMapImageLayer>
    private val probeComposite = CompositeDisposable()


    override fun addAndShowImageLayer(layer: LayerInfo) {
        val serviceUrlImg = layer.serviceUrlTh

        val arcGISImageLayer = ArcGISMapImageLayer(serviceUrlImg)
        arcGISImageLayer.imageFormat = ArcGISMapImageLayer.ImageFormat.PNG32
        imageLayers.add(arcGISImageLayer)

        // The credential is set before loadAsync so the load request carries the layer's token.
        val getToken = UserCredential.createFromToken(layer.token, "http://mobservice.example")

        arcGISImageLayer.credential = getToken
        arcGISImageLayer.addLoadStatusChangedListener(AddAndShowImageLayerListener(
            arcGISImageLayer,
            layer
        )
        )
        // The layer is handed to the view while still loading; the listener reacts to the load
        // result.
        arcGISImageLayer.loadAsync()

        view.showImageInMap(arcGISImageLayer)

    }


    override fun onLanguageChanged() {
        view.onSetNewLang()
    }

    override fun locationLogging() {
        mLocation.startLocation()
        // Each location emission becomes one probe log. The subscription lives in probeComposite
        // so clearProbeComposite can stop it.
        mLocation.observableLocation
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext { sendLog(it) }
            .subscribe(LoggingSuccessConsumer, LoggingErrorConsumer)
            .addTo(probeComposite)
    }

    private fun sendLog(it : Location) {
        val bearing = it.bearing.toDouble()
        val lat = it.latitude
        val lon = it.longitude
        val speed = it.speed.toDouble()
        val gpsQuality = mLocation.GPSFix()
        // Accuracy and altitude are truncated to whole metres, so 7.9 becomes 7.
        val h_accuracy = it.accuracy.toInt()
        val altitude = it.altitude.toInt()

        // The timestamp uses GMT rather than the device zone and keeps milliseconds.
        val nowGMT = LocalDateTime.now(ZoneId.of("GMT"))
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withLocale(
            Locale.ENGLISH)

        val timestamp = nowGMT.format(formatter)

        val args = ProbeData(bearing, lat, lon, speed, gpsQuality, h_accuracy, altitude, timestamp)
        view.sendTrafficLog(args)
    }

    /**
     * clear() disposes the subscriptions but leaves the composite reusable, so locationLogging can
     * start again.
     */
    override fun clearProbeComposite() {
        probeComposite.clear()
        analyticsPref.clearValue("traffic_preference")
    }


    /**
     * The coordinates go in as separate strings and are also joined as "lat,lon", so 13.7 and
     * 100.5 give "13.7,100.5".
     */
    fun idenLogging(nostraId: String, catCode : String, lat: Double, lon: Double) {
        val bundle = Bundle()
        bundle.putString("lat",lat.toString())
        bundle.putString("lon",lon.toString())
        bundle.putString("nostraid",nostraId)
        bundle.putString("catcode",catCode)
        val logs = Logs()
        logs.func = "Identify"
        logs.act = catCode
        logs.value = "$lat,$lon"
        view.logging("Identify", bundle,logs)
    }

    override fun shareLogging(nostraId: String, mapKay: String) {
        val bundle = Bundle()
        bundle.putString("nostraId", nostraId)
        bundle.putString("mapkay",mapKay)
        val logs = Logs()
        logs.func = "Share"
        // Share logs carry the literal text "NULL" as their act.
        logs.act = "NULL"
        logs.value = nostraId
        view.logging("Share", bundle, logs)
    }

    override fun setAddLocationMode() {
        view.setAddLocation()
        view.setMarkOnMapMode()
        view.setNotShowMenuButton()
        setMarkOnMapModeToAddLocation()
    }

    override fun getCenterPointLocation(context: Context): th.co.midetec.nostramap.model.Location? {
        return try {

            // A missing viewpoint, a non-Point target or a failed projection all end in the catch
            // and return null rather than throwing.
            val centerPoint = view.getCurrentViewPoint()?.targetGeometry as Point
            val pSource = SpatialReferences.getWgs84()
            val cp = GeometryEngine.project(centerPoint, pSource) as Point
            // After projecting to WGS84, y is latitude and x is longitude, and Location takes
            // latitude first.
            th.co.midetec.nostramap.model.Location(cp.y,cp.x)
        } catch (e : Exception) {
            null
        }
    }

    override fun requestMarkPin(location: th.co.midetec.nostramap.model.Location) {

        val cp = resource.pinGraphic.get() as PictureMarkerSymbol

        // Point takes x before y, so longitude goes first, with a z of 1000.0 in WGS84.
        val point = Point(location.lon, location.lat, 1000.0, SpatialReferences.getWgs84())

        // Index 15 is the sixteenth level of detail. If the list is unset or shorter, the scale
        // passed on is null.
        val lod15 = viewModel.levelOfDetail.value?.getOrNull(15)?.scale
        view.clearGraphic()
        view.drawGraphic(Graphic(point, cp), point, lod15, 1f)
    }

    override fun clearGraphic() {
        view.clearGraphic()
    }

    override fun obsAllPoi() {

    }

    override fun showPoiOnMap(lat: Double, lon: Double) {
        view.showPoiOnMap(lat, lon)
    }

    override fun setTouchMap(isTouchable: Boolean) {
        if(isTouchable) view.setMapTouchable()
        else view.setDisableTouchMap()
    }

    override fun hideTopSearchLayout() {
        view.hideSearchPanel()
    }

    override fun hideSearchLayout() {
        view.hideSearchPanel()
    }

    private var firstRoute: RoutesItem? = null

    private var stopLocation: Route? = null

    override fun onRouting() {
    }

    /**
     * A null stopLocation or an unlisted naveType gives the purple line.
     */
    private fun setRouteLineColor() : Int {
        return when(stopLocation?.naveType) {
            "truck" -> R.color.truckLine
            "walk" -> R.color.walkLine
            else -> R.color.purple
        }
    }

    /**
     * Only the first direction set of firstRoute is used. The result is null when there is no
     * route or it has no directions.
     */
    override fun getDirections(): List<FeaturesItemDirections>? {
        return firstRoute?.directions?.get(0)?.features
    }

    override fun showRouteMode(routeId: String) {
        view.setRouteMode(routeId = routeId)
    }

    override fun hasNewLayer(): Boolean {
        return layerPref.isNewLayer()
    }
    override fun checkNewLayer() {
        layerPref.hasNewLayer()
    }

    override fun updateViewNewLayer() {
        layerPref.updateViewNewLayer()
    }

    override fun showSearchPanel() {
        view.showSearchBarButton()
    }

    override fun isHasSearch() = view.isHasSearch()

    override fun panToStop(panData: PanData) {
        view.panToStop(panData)
    }

    override fun initBottomSheet() {
        view.initBottomSheet()
    }

    /**
     * The last index (size - 1) is checked before 1 to 3, so the final stop gets the plain pin
     * even when it is 1, 2 or 3. With size 3, index 2 gets the plain pin. Index 0 falls to the
     * else branch.
     */
    private fun getIconPinStartStop(size: Int, index: Int) : Int {
        return when {
            index == size-1 -> R.drawable.pin
            index == 1 -> R.drawable.poi_1
            index == 2 -> R.drawable.poi_2
            index == 3 -> R.drawable.poi_3
            else -> R.drawable.pin
        }
    }

    /**
     * This compares against size, not size - 1. With size 3, index 3 gets the destination icon and
     * index 2 gets poi_no2.
     */
    private fun getIconPinStop(size: Int, index: Int) : Int {
        return when {
            index == size -> R.drawable.icon_viewdirection_private_destination
            index == 1 -> R.drawable.poi_no1
            index == 2 -> R.drawable.poi_no2
            index == 3 -> R.drawable.poi_no3
            else -> R.drawable.icon_viewdirection_private_destination
        }
    }

    override fun onDestroy() {
    }

    override fun stop() {
    }
}
