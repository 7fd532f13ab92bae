/*
 * A single process-wide object holds mutable share-link values that any caller can set and read.
 * Most string fields use an empty string for unset, and tollway uses false. Values stay until
 * clear resets them, so one share flow can leave data that the next one reads.
 */
package th.co.midetec.nostramap.model

object ShareLink {
    var encrypt = ""
    var locationName = ""
    var lat = ""
    var lon = ""
    var xmin = ""
    var ymin = ""
    var xmax = ""
    var ymax = ""
    var map = ""
    var desc = ""
    var type = ""
    var lev = ""
    var lang = ""
    var query = ""
    var rad = ""
    var ctr = ""
    var guide = ""
    /**
     * routeType, routeID, routeName, routeLat and routeLon are var lists, so callers can add to
     * them in place or replace them.
     */
    var routeType: ArrayList<String> = arrayListOf()
    var tollway = false
    var start = ""
    var end = ""
    var layer = ""
    var keyword = ""
    var catcode = ""
    var direction = ""
    var place = ""
    var feedID = ""
    var lyrTblName = ""
    var routeID: ArrayList<String> = arrayListOf()
    var routeName: ArrayList<String> = arrayListOf()
    var toll = ""
    var routeLat: ArrayList<String> = arrayListOf()
    var routeLon: ArrayList<String> = arrayListOf()
    var geoLat = ""
    var geoLon = ""
    var geoZoom = ""
    var geoKeyword = ""

    /**
     * Each list is replaced with a new instance rather than emptied, so a reference a caller kept
     * to an old list keeps its contents.
     */
    fun clear() {
        encrypt = ""
        locationName = ""
        lat = ""
        lon = ""
        xmin = ""
        ymin = ""
        xmax = ""
        ymax = ""
        map = ""
        desc = ""
        type = ""
        lev = ""
        lang = ""
        query = ""
        rad = ""
        ctr = ""
        guide = ""
        routeType = arrayListOf()
        tollway = false
        start = ""
        end = ""
        layer = ""
        keyword = ""
        catcode = ""
        direction = ""
        place = ""
        feedID = ""
        lyrTblName = ""
        routeID = arrayListOf()
        routeName = arrayListOf()
        toll = ""
        routeLat = arrayListOf()
        routeLon = arrayListOf()
        geoLat = ""
        geoLon = ""
        geoZoom = ""
        geoKeyword = ""

    }
}
