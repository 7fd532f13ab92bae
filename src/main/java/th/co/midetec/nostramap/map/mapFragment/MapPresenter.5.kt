package th.co.midetec.nostramap.map.mapFragment

import android.os.Handler
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointCollection
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Indoor
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.AppPreference
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapPresenter(
        private val resource : AndroidResources,
        private val preference: AppPreference,
        private val localRepo: LocalRepository,
        val viewModel: MapViewModel,
        private val indoorObj: JSONObject
) : MapFragmentContract.MapPresenter,MyDialog.WarningLoginListener {

    private var isCloseable = false
    lateinit var view: MapFragmentContract.MapView
    private lateinit var gson: Gson
    private lateinit var mapImageLayer: ArcGISMapImageLayer
    private lateinit var indoorResult: Indoor
    private lateinit var serviceFeatureTable: ServiceFeatureTable

    private fun getPointName(): String {
        for ((i, o) in localRepo.query("poi").withIndex()) {
            val poi = o as TempPlace
        }
        return ""
    }

    override fun onBackBtnClicked() {
        view.onBackPress()
    }

    override fun onBackFromFeed() {
        view.onBackFromFeed()
    }

    override fun isCloseable() {
        if (!isCloseable) {
            view.showToast("กด BACK อีกครั้งเพื่อปิดแอพ")
            isCloseable = true
            // Second BACK within 2000 ms closes the app; after that the flag resets and the next
            // press only shows the toast again.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    isCloseable = false
                }
            }, 2000)
        } else {
            view.closeApp()
        }
    }

    override fun saveLastMapLocation(location: Point, mapScale: Double) {
        var pt: Point
        // Projected to WGS84 so the stored latitude and longitude are degrees, read back by
        // getLastMapLocation under the same keys.
        pt = GeometryEngine.project(location, SpatialReferences.getWgs84()) as Point
        preference.putString("mapscale", mapScale.toString())
        preference.putString("maplatitude", pt.getY().toString())
        preference.putString("maplongitude", pt.getX().toString())
    }

    private fun getLastMapLocation(): Viewpoint {
        val envelope = Envelope(10672849.926751213, 593515.9027621585, 11905414.975501748, 2375599.5357473083, SpatialReference.create(102100))
        val scale = preference!!.getString("mapscale", "")
        val latitude = preference!!.getString("maplatitude", "")
        val longitude = preference!!.getString("maplongitude", "")
        var viewPoint: Viewpoint
        // All three stored values must be present; if any is missing or blank, the fixed envelope
        // in spatial reference 102100 is used.
        if (scale.isNullOrBlank() || latitude.isNullOrBlank() || longitude.isNullOrBlank()) {
            viewPoint = Viewpoint(envelope)
        } else {
            // Viewpoint takes latitude first, then longitude, then scale.
            viewPoint = Viewpoint(latitude.toDouble(), longitude.toDouble(), scale.toDouble())
        }
        return viewPoint
    }

    override fun setTagSearch() {
        view.setTagMap("TAG_SEARCH")
    }

    override fun showSearchResultOnMap(searchResult: MutableList<IdenResult>,isZoomPoi : Boolean , position : Int) {
        setTagSearch()
        val markers = SpatialReferences.getWgs84()
        val pointCollection = PointCollection(markers)
        for (result in searchResult.indices) {
            // Point takes x then y, so longitude comes before latitude.
            pointCollection.add(Point(searchResult[result].lon, searchResult[result].lat))
        }

        val multiPoint = Multipoint(pointCollection as Iterable<Point>)

        if (isZoomPoi) {
            // Uses the scale of level of detail 17, or 50000 when the levels are unset or fewer
            // than 18.
            val onePointViewPoint = Viewpoint(Point(searchResult[position].lon, searchResult[position].lat, SpatialReferences.getWgs84()), viewModel.levelOfDetail.value?.getOrNull(17)?.scale ?: 50000.0)
            view.panToSearchResult(onePointViewPoint, searchResult, isZoomPoi, position)
        } else {
            val serachResultGraphic = Graphic(multiPoint)
            val searchResultExtent = serachResultGraphic.geometry.extent
            // Grows the results' extent by 20% about the same centre, so a 1000 by 500 extent
            // becomes 1200 by 600 and edge markers are not on the screen border.
            val searchResulEnvelope = Envelope(searchResultExtent.center, searchResultExtent.width * 1.2, searchResultExtent.height.times(1.2), searchResultExtent.depth)
            val searchViewPoint = Viewpoint(searchResulEnvelope, 0.0)
            view.panToSearchResult(searchViewPoint, searchResult, isZoomPoi, position)
            view.showSearchBarButton()
        }
        // Lets NaN or infinite doubles in a result serialize; plain Gson throws
        // IllegalArgumentException on them.
        val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
        // Points were added in result order, so index i matches searchResult[i].
        for (i in 0 until multiPoint.points.size) {
            val attr = mapOf("detail" to gson.toJson(searchResult[i]))
            val symbolFuture = PictureMarkerSymbol.createAsync(resource.getMapicon(searchResult[i].catCode))
            // get blocks until the marker symbol is built.
            val graphic = Graphic(multiPoint.points[i], attr, symbolFuture.get())
            view.showSearchResult(graphic)
        }
        view!!.setSearchBackIcon()
    }

    override fun resetMapInset() {
        view.resetMapInset()
    }

    override fun setSearchBarTitle(key: String) {
        view.setSearchBarText(key)
    }

    override fun queryFeatureLayer(extent: Envelope) {
        val query = QueryParameters()
        query.geometry = extent
        query.spatialRelationship = QueryParameters.SpatialRelationship.INTERSECTS
        query.outSpatialReference = SpatialReferences.getWgs84()

        val queryFuture = serviceFeatureTable.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL)
        val listener: ArrayList<Feature> = ArrayList()
        queryFuture.addDoneListener(object : Runnable {
            override fun run() {
                try {
                    val result = queryFuture.get()
                    if (result.iterator().hasNext()) {
                        val resultIter = result.iterator()
                        while (resultIter.hasNext()) {
                            val feature = resultIter.next()
                            listener.add(feature)
                        }
                    }
                    if (listener.size > 0) {
                        // Keep the building closest to the center of the extent
                        var distance = 999999999.0
                        // Every feature nearer than the best so far overwrites indoorResult, so
                        // after the loop it holds the building nearest the extent centre, with
                        // distance measured in WGS84.
                        for (j in 0 until listener.size) {
                            val buildingCent = GeometryEngine.project(listener[j].geometry, SpatialReferences.getWgs84())
                            val anc = GeometryEngine.project(extent.center, SpatialReferences.getWgs84())
                            val dist = GeometryEngine.distanceBetween(buildingCent, anc)
                            if (dist < distance) {
                                distance = dist

                                indoorResult.ldmTag = listener[j].attributes["LDMTAG_M"].toString()
                                // A null or non-numeric DefaultFL throws here; the outer catch
                                // ends handling with indoorResult partly updated.
                                indoorResult.defaultFl = listener[j].attributes["DefaultFL"].toString().toInt()
                                val floor = listener[j].attributes["FLOOR"].toString()
                                val level = listener[j].attributes["LEVEL"].toString()
                                // FLOOR holds a JSON array of names. LEVEL holds an array of
                                // arrays, flattened into one list and wrapped as a single row, so
                                // [["a","b"],["c"]] becomes [["a","b","c"]].
                                val jFloor = JSONArray(floor)
                                val jLevel = JSONArray(level)
                                val level2DArray =  ArrayList<String>()
                                val floor1DArray =  ArrayList<String>()
                                for (l in 0 until jLevel.length()) {
                                    val mjLevel = jLevel[l].toString()
                                    val mMjLevel = JSONArray(mjLevel)
                                    for (k in 0 until mMjLevel.length()) {
                                        level2DArray.add(mMjLevel[k].toString())
                                    }
                                }
                                for (k in 0 until jFloor.length()) {
                                    floor1DArray.add(jFloor[k].toString())
                                }

                                indoorResult.floor = floor1DArray
                                indoorResult.level = arrayListOf(level2DArray)
                            }
                        }
                        try {
                            // indoorObj caches indoor data by LDM tag. When the tag is absent, get
                            // throws JSONException, and the catch stores the attribute-built
                            // result, so the next query on that building reads the cached entry
                            // instead.
                            val obj = indoorObj.get(indoorResult.ldmTag)
                            val mobj = JSONObject(obj.toString())

                            val levelStr = mobj.optString("level")
                            val floorStr = mobj.optString("floor")
                            val mLevel: ArrayList<ArrayList<String>> = gson.fromJson(levelStr, object : TypeToken<ArrayList<ArrayList<String>>>() {}.type)
                            val mFloor: ArrayList<String> = gson.fromJson(floorStr, object : TypeToken<ArrayList<String>>() {}.type)
                            val defaultfl = mobj.opt("defaultfl").toString().toInt()
                            val ldmTag = mobj.opt("ldmtag").toString()

                            indoorResult = Indoor(ldmTag, mFloor, mLevel, defaultfl)
                            for (k in 0 until mapImageLayer.sublayers.size) {
                                if (mapImageLayer.sublayers.getOrNull(k)?.name == indoorResult.floor.getOrNull(indoorResult.defaultFl)) {
                                    // A sublayer already filtered to this building means its
                                    // floors are already showing, so only the list is revealed;
                                    // otherwise the floor list is rebuilt, every sublayer hidden,
                                    // then the default floor shown.
                                    val isLayerVisible = ("LDMTAG_M ='" + indoorResult.ldmTag + "'") == mapImageLayer.sublayers[k].definitionExpression
                                    if (isLayerVisible) {
                                        view.setRcvVisible()
                                    } else {
                                        view.showIndoorRcv(indoorResult)
                                        // Clearing runs before selecting, so only the chosen
                                        // building's default floor stays visible.
                                        clearSelectedFloor(indoorResult)
                                        selectedFloor(indoorResult)
                                    }
                                }
                            }

                        } catch (e: JSONException) {
                            putClickedFloor(indoorResult)
                            if (indoorResult.floor.isNotEmpty()) {
                                view.showIndoorRcv(indoorResult)
                                clearSelectedFloor(indoorResult)
                                selectedFloor(indoorResult)
                            }
                        }
                    } else {
                        // With no intersecting building, an empty Indoor is published so the
                        // indoor list is cleared.
                        indoorResult = Indoor("", ArrayList<String>(), ArrayList<ArrayList<String>>(), 0)
                        view.clearIndoorListView(indoorResult)
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun putClickedFloor(indoorResult: Indoor) {
        indoorObj.put(indoorResult.ldmTag, indoorResult.toJson())
    }

    override fun selectedFloor(indoor: Indoor) {
        for (k in 0 until mapImageLayer.sublayers.size) {
            // The default floor is shown, filtered to this building. Its other floors are hidden,
            // except sublayer index 15, which is never hidden here. defaultFl must be a valid
            // index into floor, or this throws.
            if (mapImageLayer.sublayers[k].name == indoor.floor[indoor.defaultFl]) {
                setInDoorFloorVisible(k, true, "LDMTAG_M ='" + indoor.ldmTag + "'")
            } else {
                if (mapImageLayer.sublayers[k].name != indoor.floor[indoor.defaultFl]) {
                    for (j in 0 until indoor.floor.size) {
                        if (mapImageLayer.sublayers[k].name == indoor.floor[j]) {
                            if (k != 15) {
                                setInDoorFloorVisible(k, false, "LDMTAG_M ='" + indoor.ldmTag + "'")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides sublayers and resets their definition expression to empty; sublayer index 15 is
     * skipped.
     */
    private fun clearSelectedFloor(indoor: Indoor) {
        for (i in 0 until mapImageLayer.sublayers.size) {
            if (mapImageLayer.sublayers[i].definitionExpression != indoor.ldmTag) {
                if (i != 15) {
                    setInDoorFloorVisible(i, false, "")
                }
            }
        }
    }

}
