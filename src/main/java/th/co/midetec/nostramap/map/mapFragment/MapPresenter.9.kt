package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import io.reactivex.schedulers.Schedulers
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.specialContent.layer.SpecialLayerRequest
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService

class MapPresenter(private val resource: AndroidResources,
                   private val service: Services)
    : MapFragmentContract.MapPresenter, MyDialog.WarningLoginListener {

    companion object

    private lateinit var view: MapFragmentContract.MapView
    private val layerList : ArrayList<LayerInfo> = ArrayList()

    override fun showFeedPoi(mFeed: FeedPoi) {
        view.showBsPoi(mFeed)
    }

    override fun showFeedPoiWithPin(mFeed: FeedPoi) {
        val pinSourceSymbol = PictureMarkerSymbol(mFeed.mapIcon)
        // ArcGIS points take x before y, so longitude comes first in WGS84.
        val pt = Point(mFeed.longitude, mFeed.latitude, SpatialReferences.getWgs84())
        val markGraphic = Graphic(pt, pinSourceSymbol)
        view.showBsPoi(mFeed,markGraphic)
    }

    override fun idenLocation(mFeed: FeedPoi, type: String, onSuccess: (IdenResult) -> Unit) {
        if (resource.isInternetConnect()) {
            val point = NTPoint(mFeed.longitude, mFeed.latitude)
            val parameter = NTIdentifyParameter(point)
            view.showLoadingDialog()
            NTIdentifyService.executeAsync(parameter, object : ServiceRequestListener<NTIdentifyResult> {
                override fun onResponse(result: NTIdentifyResult) {
                    // NTPoint was built as (longitude, latitude), so point.y is the latitude and
                    // point.x the longitude. The display names come from the feed rather than from
                    // the identify result.
                    val iden = IdenResult(result.adminLevel1.englishName!!,
                            result.adminLevel1.localName!!,
                            result.adminLevel2.englishName!!,
                            result.adminLevel2.localName!!,
                            result.adminLevel3.englishName!!,
                            result.adminLevel3.localName!!,
                            result.adminLevel4.englishName!!,
                            result.adminLevel4.localName!!,
                            result.branch.englishName!!,
                            result.branch.localName!!,
                            result.categoryCode!!, result.distance,
                            result.houseNumber!!, point.y,
                            point.x, arrayOf(),
                            mFeed.nameTh, mFeed.nameEn,
                            result.nostraId,
                            result.postcode,
                            result.telephoneNumber)
                    view.hideLoadingDialog()
                    onSuccess(iden)
                }

                override fun onError(errorMessage: String?, statusCode: Int) {
                    // On error onSuccess is never invoked, so callers get no result at all.
                    view.hideLoadingDialog()
                }
            })
        } else {
            // Offline, no request is sent and onSuccess is not called.
            view.hideLoadingDialog()
        }
    }

    override fun identifyLocationForSearchLocationFromRoute(point: Point) {
        if (resource.isInternetConnect()) {
            // The incoming point's x and y are passed through unchanged, with no reprojection.
            val pt = NTPoint(point.x, point.y)
            val parameter = NTIdentifyParameter(pt)
            view.showLoadingDialog()
            NTIdentifyService.executeAsync(parameter, object : ServiceRequestListener<NTIdentifyResult> {
                override fun onResponse(result: NTIdentifyResult) {
                    // The names here come from the identify result, unlike idenLocation, which
                    // takes them from the feed. The result goes to the view instead of a callback.
                    val iden = IdenResult(result.adminLevel1.englishName!!,
                            result.adminLevel1.localName!!,
                            result.adminLevel2.englishName!!,
                            result.adminLevel2.localName!!,
                            result.adminLevel3.englishName!!,
                            result.adminLevel3.localName!!,
                            result.adminLevel4.englishName!!,
                            result.adminLevel4.localName!!,
                            result.branch.englishName!!,
                            result.branch.localName!!,
                            result.categoryCode!!, result.distance,
                            result.houseNumber!!, pt.y,
                            pt.x, arrayOf(),
                            result.localName, result.englishName,
                            result.nostraId,
                            result.postcode,
                            result.telephoneNumber)
                    view.hideLoadingDialog()
                    view.setResultToRoute(iden)
                }

                override fun onError(errorMessage: String?, statusCode: Int) {
                    view.hideLoadingDialog()
                }
            })
        } else {
            view.hideLoadingDialog()
        }
    }

    override fun openLayer(layerInfo: LayerInfo) {
        view.getScaleAndExtent(layerInfo)
    }
    private var isCancelLoadLayer : Boolean = false

    override fun removeLayer(layerInfo: LayerInfo) {
        clearPreviousLoadingLayer()
        layerList.remove(layerInfo)
        // A null table name is passed to the view as an empty string.
        view.removeLayer(layerInfo.lyrTblName ?: "")
    }

    override fun loadLayer(env: Envelope, level: Int, layerInfo: LayerInfo) {
        isCancelLoadLayer = false
        // Only load a layer whose table is not already in the list
        if (!layerList.any { it.lyrTblName == layerInfo.lyrTblName }) {
            layerList.add(layerInfo)
            // Extend the query extent by half its size on every side
            val envH = (env.xMax - env.xMin) / 2
            val envV = (env.yMax - env.yMin) / 2
            // With an extent spanning x 100 to 200, envH is 50, so the query runs from 50 to 250.
            // That is three times the width and height, or nine times the area.
            val left = env.xMin - envH
            val bottom = env.yMin - envV
            val right = env.xMax + envH
            val top = env.yMax + envV
            val request =
                SpecialLayerRequest(layerInfo.lyrTblName ?: "", left.toString(), bottom.toString(), right.toString(), top.toString(), level)
            val json = request.toJson()
            var gpResult: List<Graphic> = listOf()
             service.loadService(json, ServiceUrl.mapServiceUrl)
                .poiByExtent()
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    // Only the graphics from the last emitted response survive, because each
                    // emission replaces gpResult.
                    gpResult = prepareFeedContentForDraw(it,layerInfo)
                }
                .observeOn(Schedulers.io())
                .subscribe({

                }, {

                }, {
                    // Drawing happens only on completion. If the request fails, the error handler
                    // runs instead and nothing is drawn.
                    view.openSingleLayer(gpResult)
                })
        }
    }

}
