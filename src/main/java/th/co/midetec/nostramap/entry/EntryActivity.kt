/*
 * Turns an incoming link intent into values on the shared ShareLink object, then forwards to
 * another screen depending on currentActiviy. onCreate calls getData first, so ShareLink is filled
 * before SplashActivity or NewsActivity starts. A hierarchical link is sorted by its first
 * path-like segment (place, layer, search, dir, or a bare coordinate triple), and its query
 * parameters are then layered on top. A "geo:" URI makes queryParameterNames throw, so it lands in
 * the catch block and fills the geo fields instead. A positive notification id asks NewsUtils for
 * announcements and is stored in Notification.newsID, and every path ends with finish().
 */
package th.co.midetec.nostramap.entry

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.currentActiviy
import th.co.midetec.nostramap.model.Notification
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.news.NewsActivity
import th.co.midetec.nostramap.news.NewsUtils
import th.co.midetec.nostramap.splashScreen.SplashActivity

class EntryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getData must run before the branch so the next activity can read ShareLink as soon as it
        // starts.
        getData()

        val lastActivity = currentActiviy
        // Only "splash" and "other" start another screen; any other value falls through to the
        // final finish() with nothing started.
        if(lastActivity == "splash") {
            val newsIntent = Intent(this, SplashActivity::class.java)
            // A missing id reads as the default 0, which skips the announcement fetch;
            // SplashActivity is started either way.
            val intId = intent.getIntExtra("id", 0)
            if(intId > 0) {
                NewsUtils
                    .getInstance(application)
                    .fetchAnnouncement()

                Notification.newsID = intId
            }
            startActivity(newsIntent)
            finish()
            return
        }
        else if(lastActivity == "other") {
            val newsIntent = Intent(this, NewsActivity::class.java)
            // The id may come as a string extra keyed by R.string.ancId; when that is absent or
            // empty, the int "id" extra is used. For example, an ancId extra of "42" gives newsID
            // 42.
            val data = intent.extras?.getString(getString(R.string.ancId), "")
            val newsID = if(data.isNullOrEmpty()) intent.getIntExtra("id", 0)
            else data.toInt()
            if(newsID > 0) {
                NewsUtils
                    .getInstance(application)
                    .fetchAnnouncement()

                // Only positive ids are stored; otherwise Notification.newsID keeps its earlier
                // value.
                Notification.newsID = newsID
            }
            startActivity(newsIntent)
            finish()
            return
        }

        finish()
    }

    /**
     * Every local starts empty, so a part the link lacks is written to ShareLink as an empty value
     * unless a query parameter supplies it.
     */
    private fun getData() {
        var Latitude = ""
        var Longitude = ""
        var Zoom = ""
        var keyword = ""
        var layer = ""
        var routeid: ArrayList<String> = ArrayList()
        var routeLat:ArrayList< String> = ArrayList()
        var routeLon: ArrayList<String> = ArrayList()
        var routeName: ArrayList<String> = ArrayList()
        var routetype: ArrayList<String> = ArrayList()
        var toll = ""
        var feedID = ""
        var place = ""
        val intent = intent
        val data = intent?.getData()

        try {

            if (!data.toString().isEmpty()) {

                // v drops every "/en" and "/th" substring, so a language marker never turns into a
                // path segment; the later query lookups all read from v.
                var v = Uri.parse(data.toString().replace("/en", "").replace("/th", ""))
                // The first query parameter name holds the path-like payload, e.g.
                // "?@13.7,100.5,15" gives the name "@13.7,100.5,15", which becomes "13.7,100.5,15"
                // once "@" is removed.
                var latlng = data?.queryParameterNames?.firstOrNull()?.replace("@", "")?.replace("/en", "")?.replace("/th", "")

                var latLngWithoutChar = latlng?.split("/")

                if (latLngWithoutChar?.get(0).toString() == "place") {
                    var placeSpilt = latlng?.replace("place", "")?.replace("/", "")?.split(",")
                    // "place/13.7,100.5,15,Name" becomes "13.7,100.5,15,Name" and fills latitude,
                    // longitude, zoom and place, while "place/Siam" has no second field and sets
                    // only place to "Siam".
                    if(placeSpilt?.getOrNull(1)?.isNotEmpty() == true){
                        Latitude =  placeSpilt.getOrNull(0) ?: ""
                        Longitude = placeSpilt.getOrNull(1) ?: ""
                        Zoom = placeSpilt.getOrNull(2) ?: ""
                        place = placeSpilt.getOrNull(3) ?: ""
                    }else{
                        place = placeSpilt?.getOrNull(0) ?: ""
                    }
                } else if (latLngWithoutChar?.get(0).toString() == "layer") {
                    // "layer/traffic/123" gives layer "traffic" and feedID "123".
                    layer = latLngWithoutChar?.getOrNull(1) ?: ""
                    feedID = latLngWithoutChar?.getOrNull(2) ?: ""
                } else if (latLngWithoutChar?.get(0).toString() == "search") {
                    // "search/cafe/@13.7,100.5" gives keyword "cafe" plus latitude and longitude
                    // from the third segment; without a third segment only the keyword is set.
                    keyword = latLngWithoutChar?.get(1) ?: ""
                    if(latLngWithoutChar?.getOrNull(2) != null) {
                        val split = latLngWithoutChar?.get(2)?.replace("@", "")?.split(",")

                        Latitude = split?.get(0) ?: ""
                        Longitude = split?.get(1) ?: ""
                    }
                }  else if (latLngWithoutChar?.get(0).toString() == "dir") {
                    // Each non-empty "/" segment after the prefix is one stop. "@lat,lon,name" is a
                    // coordinate stop, the last plain segment holds the route types, and any other
                    // segment is a route id. Every stop adds to all four route lists, so add(i,
                    // ...) keeps them the same length and index-aligned.
                    var latLngStr = v.toString().replace("https://map.sharedmap.example/sharedmap/?dir/", "").replace("https://map.sharedmap.example/Sharedmap/?dir/", "").replace("/th", "").replace("/en", "")


                    // With the segments "@13.7,100.5,Home", "R1" and "routetype=car,bike%20toll",
                    // stop 0 is a coordinate, stop 1 is route id R1 and the last segment yields
                    // types car and bike with toll "toll". A last segment that starts with "@" is
                    // read as a coordinate stop instead.
                    latLngWithoutChar = latLngStr.split("/").filter { it.isNotEmpty() }
                    for ((i, item) in latLngWithoutChar.withIndex()) {
                        if(item[0].toString() == "@") {
                            val split = item.replace("@","").split(",")
                            routeLat.add(i, split[0])
                            routeLon.add(i, split[1])
                            routeName.add(i, split.getOrNull(2) ?: "")
                            routeid.add(i,"")
                        }else if(i == latLngWithoutChar.size - 1){
                            // The last segment carries the route types and the toll option
                            var routeVal = latLngWithoutChar?.last()?.replace("routetype=","")
                            // An encoded "%20" separator is tried first; without it, the segment
                            // is split on "+" so both encodings give types and toll.
                            var routeType = routeVal?.split("%20")
                            if(routeType!!.size > 1){
                                var splitRoute = (routeType.getOrNull(0) ?: "").split(",")
                                for(j in splitRoute){
                                    routetype.add(j)
                                }
                                toll = routeType?.getOrNull(1) ?: ""
                            }else{
                                var routeType = routeVal?.split("+")
                                var splitRoute = (routeType?.getOrNull(0) ?: "").split(",")
                                for(j in splitRoute){
                                    routetype.add(j)
                                }
                                toll = routeType?.getOrNull(1) ?: ""
                            }
                        }else {
                            routeid.add(i, item)
                            routeLat.add(i, "")
                            routeLon.add(i, "")
                            routeName.add(i, "")
                        }
                    }
                } else {
                    // Any other prefix is read as a bare "lat,lon,zoom" triple.
                    var split = latlng?.split(",")
                    Latitude = split?.getOrNull(0) ?: ""
                    Longitude = split?.getOrNull(1) ?: ""
                    Zoom = split?.getOrNull(2) ?: ""
                }

                // Each "|"-separated direction entry with one field is a route id, otherwise it is
                // lat,lon,name. These stops are appended after the path stops, keeping the four
                // route lists index-aligned.
                val direction = v.getQueryParameter("direction")
                if (!direction.isNullOrEmpty()) {
                    val splitDirection = direction.split("|")
                    for(j in splitDirection){
                        var d = j.split(",")
                        if(d.size == 1){
                            routeid.add(d[0])
                            routeLat.add("")
                            routeLon.add("")
                            routeName.add("")
                        }else{
                            routeLat.add(d?.getOrNull(0) ?: "")
                            routeLon.add(d?.getOrNull(1) ?: "")
                            routeName.add(d?.getOrNull(2) ?: "")
                            routeid.add("")
                        }
                    }
                }

                val routeT = v.getQueryParameter("routetype")
                if(!routeT.isNullOrEmpty()){
                    for(j in routeT.split(",")){
                        // Removing "toll" and trimming turns an entry such as "car toll" into
                        // "car".
                        var d = j.replace("toll","")
                        routetype.add(d.trim())
                    }
                }

                val layerT = v.getQueryParameter("layer")
                // layerValue is the raw parameter text when "layer" is given, otherwise the layer
                // taken from the path.
                val layerValue = if (!layerT.isNullOrEmpty()) {
                    layerT.split(",")
                    layerT
                }else{
                    layer
                }

                val queryParameterNames = v.queryParameterNames.size
                // ShareLink is written only when v has at least one query parameter; an explicit
                // parameter such as lat or lon overrides the value parsed from the path.
                if(queryParameterNames > 0) {
                    ShareLink.lat = v.getQueryParameter("lat") ?: Latitude
                    ShareLink.lon = v.getQueryParameter("lon") ?: Longitude
                    ShareLink.lev = v.getQueryParameter("lev") ?: Zoom
                    ShareLink.layer = layerValue
                    ShareLink.feedID = v.getQueryParameter("feedid") ?: feedID
                    ShareLink.keyword = v.getQueryParameter("keyword") ?: keyword
                    ShareLink.place = v.getQueryParameter("place") ?: place
                    ShareLink.routeID = routeid
                    ShareLink.routeType = routetype
                    ShareLink.toll = v.getQueryParameter("toll") ?: toll
                    ShareLink.routeLat = routeLat
                    ShareLink.routeLon = routeLon
                    ShareLink.routeName = routeName
                }
            }
        } catch (ex: UnsupportedOperationException) {
            // Opaque "geo:" URIs have no query parameter names, so they are parsed by hand here
            var Lat = ""
            var Lon = ""
            var geoZoom = ""
            var geoKeyword = ""
            if(data != null){
                // "geo:13.7,100.5?z=15" gives Lat 13.7, Lon 100.5 and zoom 15, and "?q=cafe" sets
                // the keyword instead; only the first key=value pair is examined.
                val latLngstr = data.toString().replace("geo:", "")
                val latlng = latLngstr.split("?")
                val parts = latlng.getOrNull(0)?.split(",")
                if (parts != null) {
                    Lat = parts[0]
                    Lon = parts[1]
                }
                val zoomAndKey = latlng.getOrNull(1)?.split("=")
                if (zoomAndKey != null) {
                    val key = zoomAndKey[0]
                    val value = zoomAndKey[1]
                    if (key== "z"){
                        geoZoom = value
                    }else if(key == "q") {
                        geoKeyword = zoomAndKey[1]
                    }
                }
                // Geo results go to their own geo fields and leave the regular lat/lon fields
                // untouched.
                ShareLink.geoLat = Lat
                ShareLink.geoLon = Lon
                ShareLink.geoZoom = geoZoom
                ShareLink.geoKeyword = geoKeyword
            }else{
                // With no data, ShareLink is left unchanged and only the stack trace is printed.
                ex.printStackTrace()
            }
        }
    }
}
