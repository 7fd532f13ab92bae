package th.co.midetec.nostramap.map.mapFragment

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.security.UserCredential
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Future
import org.json.JSONObject
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.readMapInfoRealm
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.specialContent.layer.LayerResponse
import th.co.midetec.nostramap.specialContent.layer.SpecialLayerRequest
import th.co.midetec.nostramap.utils.DrawGPLPoint
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapPresenter(
    private val service: Services,
    private val resource: AndroidResources,
    private val realmRepository: RealmRepository) : MapFragmentContract.MapPresenter, MyDialog.WarningLoginListener {

    private lateinit var view: MapFragmentContract.MapView
    lateinit var viewModel: MapViewModel
    private lateinit var trafficLayer: ArcGISMapImageLayer
    private lateinit var drawGPLPoint: DrawGPLPoint
    private lateinit var openLayerPref: OpenLayerPreference
    private lateinit var layerList : ArrayList<LayerInfo>
    private lateinit var layerCompositeDisposable: CompositeDisposable
    private var isCancelLoadLayer : Boolean = false

    companion object {
    }

    private fun prepareFeedContentForDraw(feedContent: List<LayerResponse>, layerInfo: LayerInfo) : ArrayList<Graphic> {

        val listGraphic = ArrayList<Graphic>()
        val featureImage = drawGPLPoint.getPin(layerInfo.getClusterPin())
        feedContent.forEach {

            // If a newer reload cancels this one, the graphics built so far are dropped and an
            // empty list is returned.
            if(isCancelLoadLayer) {
                return ArrayList<Graphic>()
            }

            val symbol : BitmapDrawable

            // A count of 1 is drawn with the point's own map icon. Larger counts are drawn as a
            // cluster using the layer's cluster pin, which is loaded once before the loop.
            if(it.getCount() == 1){
                symbol = drawGPLPoint.getSymbol(it.getCount(), drawGPLPoint.getPin(it.getMapIcon()))
            } else {
                symbol = drawGPLPoint.getSymbol(it.getCount(), featureImage)
            }
            val markerFur : Future<PictureMarkerSymbol> = PictureMarkerSymbol.createAsync(symbol)
            // This blocks until the symbol is created, which holds up the stream's IO thread for
            // each point.
            val markerSymbol : PictureMarkerSymbol? = markerFur.get() as PictureMarkerSymbol

            val gson = it.toJson()

            val point = Point(it.getLon(), it.getLat(), SpatialReferences.getWgs84())
            val pointGraphic = Graphic(point, markerSymbol)

            //set Attribute of point graphic
            pointGraphic.attributes["detail"] = gson
            pointGraphic.attributes["mapKey"] = layerInfo.getMapKey()
            pointGraphic.attributes["lyrtblName"] = layerInfo.getLyrTblName()

            listGraphic.add(pointGraphic)
        }
        return listGraphic
    }

    override fun reLoadLayer(env: Envelope, level: Int, lastLevel : Int, interSect : Boolean) {
        // Nothing is reloaded when the new extent intersects the previous one and the zoom level
        // has not changed.
        if(interSect && (level == lastLevel)) return
        // Clearing the disposables also sets isCancelLoadLayer, which stops any
        // prepareFeedContentForDraw loop still running for the old extent. The flag is reset only
        // after that, so the new load starts uncancelled.
        clearPreviousLoadingLayer()
        isCancelLoadLayer = false

        //calculate buffer data
        var widthBuffer = (env.xMax - env.xMin )/2
        var heightBuffer = (env.yMax - env.yMin)/2
        // The request extent is the visible envelope grown by half its size on each side. For
        // example, x 100..200 gives widthBuffer 50 and a request for x 50..250, twice the width.
        val xMin = env.xMin - widthBuffer
        val yMin = env.yMin - heightBuffer
        val xMax = env.xMax + widthBuffer
        val yMax = env.yMax + heightBuffer

        var lastLayer : LayerInfo? = null

        val serviceUrl = ServiceUrl.getMapServiceUrl()

        val listOfGraphic = ArrayList<List<Graphic>>()
        val disposable = Observable.just(layerList)
            .flatMapIterable { t: ArrayList<LayerInfo> ->
                return@flatMapIterable t
            }
            .concatMap { layer : LayerInfo ->
                lastLayer = layer //center layer name
                // A layer with no table name is still requested, using an empty string.
                val tblName = layer.getLyrTblName() ?: ""
                val layerRequest = SpecialLayerRequest(tblName, xMin.toString(), yMin.toString(), xMax.toString(), yMax.toString(), level)
                val layerJson = layerRequest.toJson()

                service.loadService(layerJson, serviceUrl).poiByExtent()
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .onErrorReturn {
                        // a failed layer contributes no points
                        emptyList()
                    }
            }.subscribeOn(Schedulers.io()).doOnNext { feedContent : List<LayerResponse> ->
                if(lastLayer == null) {return@doOnNext}
                listOfGraphic.add(prepareFeedContentForDraw(feedContent, lastLayer!!))
            }.observeOn(Schedulers.io()).subscribe({
                //each time reload layer
            }, {
            }, Action { view.openLayer(listOfGraphic) })

        // Kept in the composite so the next reload's clear() disposes it.
        disposable.addTo(layerCompositeDisposable)
    }

    private fun clearPreviousLoadingLayer() {
        layerCompositeDisposable.clear()
        isCancelLoadLayer = true
    }

    override fun zoomMore(graphicGeometry: Geometry, newScale: Double) {
        view.zoomIn(graphicGeometry, newScale)
    }

    override fun tapOnFeedGraphic(feedAttr: LayerResponse, lyrtblName: String, mapkey: String) {
        val js = JSONObject()
        js.put("id", feedAttr.getId().toString())
        js.put("tblname", lyrtblName)

        val serviceUrl = ServiceUrl.getMapServiceUrl()
        val jsonInput = js.toString()
        service.loadService(jsonInput, serviceUrl).poiDetail()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The map key is set on the detail result before showing it.
                it.setMapKey(mapkey)
                showFeedPoi(it)
            },{
            })
    }

    override fun switchBaseMap() {
        view.clearFeatureLayer()
        val mapInfo = realmRepository.getCustomInstance(8).readMapInfoRealm()
        // If no stored map info matches the current map type, the fallback branch below is used.
        // It loads the tile URL from resources with the user credential.
        val mapTypeReq = mapInfo.firstOrNull { it.getMapname() == viewModel.getMapType() }

        val mapLanguage = viewModel.getMapLanguage()

        val credential = UserCredential(
            resource.getVectorTileUser(),
            resource.getVectorTilePassword()
        )
        if(mapTypeReq != null){
            when (mapTypeReq.getService_type()){
                "Tile" -> {
                    // "th" selects the Thai service URL; any other language uses the English one.
                    val layercache = if (mapLanguage == "th") ArcGISTiledLayer(mapTypeReq.getService_url_th()) else ArcGISTiledLayer(mapTypeReq.getService_url_en())
                    // A token credential is attached only when the stored token is not blank.
                    if(!mapTypeReq.getToken().isBlank()){
                        val credentialToken = UserCredential.createFromToken(mapTypeReq.getToken(), "http://mapservice.example")
                        layercache.credential = credentialToken
                    }
                    val basemap = Basemap(layercache)
                    val map = ArcGISMap(basemap)
                    // Levels of detail are stored only once the map is LOADED. The viewpoint, map
                    // switch and traffic layer run on every load status change.
                    map.addLoadStatusChangedListener {
                        if (it.newLoadStatus.name == "LOADED") {
                            viewModel.levelOfDetail.value = layercache.tileInfo.levelsOfDetail
                        }

                        map.initialViewpoint = getLastMapLocation()
                        view.switchMap(map)
                        getTrafficLayer()
                    }

                    map.loadAsync()

                    // In the tile branch, indoor and hybrid-line setup runs immediately instead of
                    // waiting for the map to load. The vector branch does it inside its listener.
                    if (viewModel.getMapType() == "HybridImagery") {
                        view.hideIndoor()
                        prepareHybridLine(mapInfo, true, true)
                    } else {
                        prepareIndoor(mapInfo)
                        prepareHybridLine(mapInfo, true, false)
                    }
                }

                else -> {
                    val layerVector = if (mapLanguage == "th") ArcGISVectorTiledLayer(mapTypeReq.getService_url_th()) else ArcGISVectorTiledLayer(mapTypeReq.getService_url_en())
                    if(!mapTypeReq.getToken().isBlank()){
                        val credentialToken = UserCredential.createFromToken(mapTypeReq.getToken(), "http://mapservice.example")
                        layerVector.credential = credentialToken
                    }
                    val basemap = Basemap(layerVector)
                    val map = ArcGISMap(basemap)
                    map.addLoadStatusChangedListener {
                        if (it.newLoadStatus.name == "LOADED") {
                            viewModel.levelOfDetail.value = layerVector.sourceInfo.levelsOfDetail
                        }
                        map.initialViewpoint = getLastMapLocation()
                        view.switchMap(map)
                        getTrafficLayer()

                        if (viewModel.getMapType() == "HybridImagery") {
                            view.hideIndoor()
                        } else {
                            prepareIndoor(mapInfo)
                        }
                        view.queryIndoor()
                    }
                    map.loadAsync()
                }
            }

        } else {
            val layerVector = ArcGISTiledLayer(resource.getVectorTileUrl())
            layerVector.credential = credential
            val basemap = Basemap(layerVector)
            val map = ArcGISMap(basemap)
            map.addLoadStatusChangedListener {
                if (it.newLoadStatus.name == "LOADED") {
                    viewModel.levelOfDetail.value = layerVector.tileInfo.levelsOfDetail
                }
                map.initialViewpoint = getLastMapLocation()
                view.switchMap(map)
                getTrafficLayer()
                prepareIndoor(mapInfo)
            }
            map.loadAsync()

        }


    }

    override fun isOpenTraffic(): Boolean {
        return openLayerPref.getBoolean()
    }

    override fun openCloseTraffic(): Boolean {
        var isOpen = false
        Log.i("mytraffic", (trafficLayer == null).toString())
        if(trafficLayer != null){
            // This flips the current visibility and saves it, so the next addTrafficLayer restores
            // it. It returns the new state.
            isOpen = !trafficLayer.isVisible
            trafficLayer.isVisible = isOpen
            openLayerPref.putBoolean(isOpen)
        }
        return isOpen
    }

    override fun zoomToDefExtent(defaultExtent: String) {
        // The expected format is "x,y,zoom", read as WGS84. For example, "100.5,13.7,10" gives the
        // point (100.5, 13.7) and zoom "10". A string with fewer than three parts throws.
        val extentArr = defaultExtent.split(",")
        val zoomLevel = extentArr[2]
        val myPoint = Point(extentArr[0].toDouble(), extentArr[1].toDouble(), SpatialReferences.getWgs84())
        view.zoomToExtent(myPoint, zoomLevel)
    }

    override fun addTrafficLayer(traffic: LayerInfo) {
        Log.e("traffic", traffic.getServiceUrlTh())
        trafficLayer = ArcGISMapImageLayer(traffic.getServiceUrlTh())
        trafficLayer.credential = UserCredential(resource.getString("user_feature_layer"), resource.getString("password_feature_layer"))

        // The saved preference is read now, but applied only once the layer has loaded.
        val isTrafficVisible = openLayerPref.getBoolean() //ให้โชว์ตามที่ผู้ใช้เลือกไว้
        trafficLayer.addLoadStatusChangedListener {
            if(it.newLoadStatus.name == "LOADED"){
                trafficLayer.isVisible = isTrafficVisible
                trafficLayer.id = "traffic" //ตั้ง id เพือเอาไว้เช็คว่า layer นี้เป็น traffic layer
                view.showTrafficLayer(trafficLayer)
            }
        }
        trafficLayer.loadAsync()
    }

    override fun initImageLayer() {
        val imgLayerList = openLayerPref.getDynamicLayer()
        imgLayerList.forEach {item ->
            addAndShowImageLayer(item)
        }
    }

}
