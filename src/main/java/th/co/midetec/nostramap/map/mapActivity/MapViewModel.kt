/*
 * Keeps the map screen's state in an AndroidViewModel, so it survives configuration changes. The
 * selected place and the route location are published as read-only LiveData backed by private
 * mutable fields. Extent, scale, language, map type and the loaded flag are plain fields that
 * callers read and write directly. The LiveData setters use postValue, so they can be called from
 * any thread, and observers receive the value later on the main thread.
 */
package th.co.midetec.nostramap.map.mapActivity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.esri.arcgisruntime.arcgisservices.LevelOfDetail
import com.esri.arcgisruntime.geometry.Envelope
import th.co.midetec.nostramap.model.IdenResult

class MapViewModel(application: Application) : AndroidViewModel(application) {
    private val _locationData = MutableLiveData<IdenResult>()
    private val _routeLocation = MutableLiveData<IdenResult>()
    val locationData: LiveData<IdenResult> get() = _locationData
    val routeLocation: LiveData<IdenResult> get() = _routeLocation
    val levelOfDetail = MutableLiveData<List<LevelOfDetail>>()
    var lastExtent:Envelope? = null
    var lastMapScale:Double = 0.0
    var mapLanguage:String = "th"
    var appLanguage = ""
    var mapType: String = MAP_STREET
    var isMapLoaded: Boolean = false

    // Function forms of the properties, as the map screens call them.
    @JvmName("mapLoaded") fun isMapLoaded() = isMapLoaded
    @JvmName("mapLoaded") fun setMapLoaded(loaded: Boolean) { isMapLoaded = loaded }
    @JvmName("mapTypeOf") fun getMapType() = mapType
    @JvmName("mapLanguageOf") fun getMapLanguage() = mapLanguage
    @JvmName("lastExtentOf") fun getLastExtent() = lastExtent
    @JvmName("lastExtent") fun setLastExtent(extent: Envelope?) { lastExtent = extent }
    @JvmName("lastMapScaleOf") fun getLastMapScale() = lastMapScale
    @JvmName("lastMapScale") fun setLastMapScale(scale: Double) { lastMapScale = scale }

    fun setRouteLocation(location: IdenResult){
        _routeLocation.postValue(location)
    }

    fun setLocationSelect(idenResult: IdenResult) {
        _locationData.postValue(idenResult)
    }

    /**
     * Posting null means locationData observers must handle null, and routeLocation is left
     * unchanged.
     */
    fun clearData() {
        _locationData.postValue(null)
    }

    companion object {
        const val MAP_STREET = "StreetMap"
        const val MAP_HYBRID = "HybridImagery"
    }
}
