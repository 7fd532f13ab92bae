package th.co.midetec.nostramap.map.mapFragment

import android.os.Handler
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import th.co.midetec.nostramap.model.FullContent
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.remote.SearchPlaceIdRequest
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService

class MapPresenter constructor(private val service: Services, private val compositeDisposable: CompositeDisposable) : MapFragmentContract.MapPresenter,
    MyDialog.WarningLoginListener {

    companion object

    private lateinit var view: MapFragmentContract.MapView
    private var idenResult: IdenResult? = null

    override fun identifyLocation(point: Point,isCurrentLocation:Boolean, distance: Double) {
        val mapPoint = point

        if (checkInternetConnection()){
            val ntPoint = NTPoint(mapPoint.x, mapPoint.y)
            val identifyParameter: NTIdentifyParameter = NTIdentifyParameter(ntPoint)



            NTIdentifyService.executeAsync(identifyParameter, object : ServiceRequestListener<NTIdentifyResult> {

                override fun onResponse(result: NTIdentifyResult) {


                        if (!isCurrentLocation){

                            // Every value marked !! must be non-null in the response, or this
                            // handler throws before the view is updated. Latitude is taken from y
                            // and longitude from x.
                            idenResult = IdenResult(result.adminLevel1.englishName!!,result.adminLevel1.localName!!,
                                result.adminLevel2.englishName!!,result.adminLevel2.localName!!,
                                result.adminLevel3.englishName!!,result.adminLevel3.localName!!,
                                result.adminLevel4.englishName!!,result.adminLevel4.localName!!,
                                result.branch.englishName!!,result.branch.localName!!,
                                result.categoryCode!!,distance,
                                result.houseNumber!!,mapPoint.y,mapPoint.x,arrayOf(),result.englishName,
                                result.localName,result.nostraId,result.postcode,result.telephoneNumber)

                            view.hideIdenProgressBar(idenResult,"",1)

                            // Extra content is fetched only for a picked point, never for the
                            // current location.
                            loadExtraContent(idenResult!!,ntPoint)

                        }else{

                                // The current location always gets a zero distance and fixed
                                // labels in place of the names from the response.
                                idenResult = IdenResult(result.adminLevel1.englishName!!,result.adminLevel1.localName!!,
                                    result.adminLevel2.englishName!!,result.adminLevel2.localName!!,
                                    result.adminLevel3.englishName!!,result.adminLevel3.localName!!,
                                    result.adminLevel4.englishName!!,result.adminLevel4.localName!!,
                                    result.branch.englishName!!,result.branch.localName!!,
                                    result.categoryCode!!,0.0,
                                    result.houseNumber!!,mapPoint.y,mapPoint.x,arrayOf(),"Current Location",
                                    "ตำแหน่งปัจจุบัน",result.nostraId,result.postcode,result.telephoneNumber)

                                view.hideIdenProgressBar(idenResult,"",0)
                        }
                        // This runs for both the current location and a picked point, after the
                        // view has been updated.
                        idenLogging(result.nostraId,result.categoryCode,mapPoint.y,mapPoint.x )

                }

                override fun onError(error: String, statusCode: Int) {

                    // Only a 404 builds a placeholder result; any other status leaves idenResult
                    // and the view as they were.
                    if (statusCode==404){

                        if (!isCurrentLocation){
                            idenResult = IdenResult("","","","","",
                                "","","","","",
                                "",0.0,"",
                                mapPoint.y,mapPoint.x,arrayOf(),"Point","ค่าพิกัด","","","")


                            view.hideIdenProgressBar(idenResult,"",2)
                        }else{
                            idenResult = IdenResult("","","","","",
                                "","","","","",
                                "",0.0,"",
                                mapPoint.y,mapPoint.x,arrayOf(),"Current Location","ตำแหน่งปัจจุบัน","","","")

                            view.hideIdenProgressBar(idenResult,"",2)}


                        idenLogging("","",mapPoint.y,mapPoint.x)
                    }

                }
            })

        }else{

            view.showSnackBar()
            // Without a connection no request is made, and the point still gets a placeholder
            // result with a generic label.
            if (!isCurrentLocation){
                idenResult = IdenResult("","","","","",
                    "","","","","",
                    "",0.0,"",
                    mapPoint.y,mapPoint.x,arrayOf(),"Area","พื้นที่","","","")


                view.hideIdenProgressBar(idenResult,"",2)
            }else{
                idenResult = IdenResult("","","","","",
                    "","","","","",
                    "",0.0,"",
                    mapPoint.y,mapPoint.x,arrayOf(),"Current Location","ตำแหน่งปัจจุบัน","","","")

                view.hideIdenProgressBar(idenResult,"",2)}
        }

    }

    override fun showTempBottomSheet() {

        // This reuses the last result, which is null until one of the branches of identifyLocation
        // has assigned it.
        view.hideIdenProgressBar(idenResult,"",1)
    }

    private fun idenByNostraId(nostraID:String){
        view.showIdenProgressBar()
        var result = IdenResult()

        val idenPlaceId = service.loadService(SearchPlaceIdRequest(nostraID).toJson(), ServiceUrl.mapServiceUrlV5)
            .searchPlaceId().map { response -> response.toIdenResult() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

                view.dialogHandler(false,4,false)
                view.showIdenProgressBar()
                view.hideSearchPanelBtn()
            }
            .doOnError { it.printStackTrace() }
            .doFinally {
                // doFinally runs after the onSuccess consumer, so on success result already holds
                // the response. On error it is still the empty IdenResult().
                loadExtraContent(result, NTPoint(result.lon, result.lat))

            }

        idenPlaceId.subscribeBy(onSuccess = {

            result = it
            view.hideIdenProgressBar(result,"",5)
            zoomMore(Point(result.lon,result.lat,SpatialReferences.getWgs84()),2256.994353)
            preparePinGraphic(Point(result.lon, result.lat, SpatialReferences.getWgs84()))

        })
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
     * such as the main thread.
     */
    private fun idenCustomName(place: String, lat: String, lon: String, lev: String){
        // Shows the custom place after a short delay
        Handler().postDelayed({
            val customResult = IdenResult(name_E = place, lat = lat.toDouble(), lon = lon.toDouble())
            view.hideIdenProgressBar(customResult,"",5)
            preparePinGraphic(Point(lon.toDouble(), lat.toDouble(), SpatialReferences.getWgs84()))
        }, 200)

    }


    override fun loadExtraContent(idenResult: IdenResult, point:NTPoint ) {

            // The language is read from the default locale on every call, so a locale change
            // affects the next request.
            val localeLang = Locale.getDefault()
            val lang = localeLang.language


            val extraContentService = service.loadService(
                FullContent(idenResult.nostraId, "", idenResult.name_E, idenResult.catCode, point.y, point.x, lang).toJson(), ServiceUrl.getExtraUrl())
                .fullContent()
                .map { response -> response.toExtraContent(idenResult) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    Consumer{

                        view.setExtraContent(it)
                    },Consumer { it.printStackTrace() },Action {}
                )

            // Adding the subscription here lets clearing compositeDisposable cancel a pending
            // request. Errors are only printed.
            compositeDisposable.add(extraContentService)


    }

}
