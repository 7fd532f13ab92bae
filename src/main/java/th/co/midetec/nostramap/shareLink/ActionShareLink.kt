/*
 * Maps the query values stored in ShareLink to one action name, which callers compare against the
 * constants below. getAction checks rules in a fixed priority: point with coordinates, then place,
 * keyword, layers, routes and finally geo values. It returns the first match, so a link carrying
 * several kinds of values yields only the earliest. If nothing matches it returns ACTION_NONE.
 */
package th.co.midetec.nostramap.shareLink

import th.co.midetec.nostramap.model.ShareLink

class ActionShareLink {
  companion object {

    /**
     * Action names returned by getAction; ACTION_NONE's value is NONE, unlike the others.
     */
    const val ACTION_PAN = "ACTION_PAN"
    const val ACTION_ROTE_ID = "ACTION_ROTE_ID"
    const val ACTION_ROTE_LOCATION = "ACTION_ROTE_LOCATION"
    const val ACTION_SEARCH = "ACTION_SEARCH"
    const val ACTION_IDEN_GEO = "ACTION_IDEN_GEO"
    const val ACTION_SEARCH_GEO = "ACTION_SEARCH_GEO"
    const val ACTION_CUSTOM_IDEN = "ACTION_CUSTOM_IDEN"
    const val ACTION_IDEN_PLACE = "ACTION_IDEN_PLACE"
    const val ACTION_LAYER = "ACTION_LAYER"
    const val ACTION_LAYER_FEED = "ACTION_LAYER_FEED"
    const val ACTION_FEED = "ACTION_FEED"
    const val ACTION_NONE = "NONE"

    fun getAction(): String {
      return if (ShareLink.place.isNotEmpty() && ShareLink.lat.isNotEmpty() && ShareLink.lon.isNotEmpty() && ShareLink.lev.isNotEmpty()) {
        ACTION_CUSTOM_IDEN
      } else if (ShareLink.lat.isNotEmpty() && ShareLink.lon.isNotEmpty()) {
        ACTION_CUSTOM_IDEN
      } else if (ShareLink.place.isNotEmpty()) {
        ACTION_IDEN_PLACE
      } else if (ShareLink.keyword.isNotEmpty()) {
        ACTION_SEARCH
      } else if (ShareLink.layer.isNotEmpty() && ShareLink.feedID.isNotEmpty()) {
        ACTION_LAYER_FEED
      } else if (ShareLink.layer.isNotEmpty()) {
        // The second comma-separated part picks the kind: "traffic,feed" gives ACTION_FEED, while
        // "traffic" has no second part and gives ACTION_LAYER.
        when (ShareLink.layer.split(",").getOrNull(1)) {
          "feed"-> ACTION_FEED
          else-> ACTION_LAYER
        }
      } else if (ShareLink.routeID.count() > 1 && ShareLink.routeType.isNotEmpty()) {
        ACTION_ROTE_ID
      } else if (ShareLink.routeLat.count() > 1 && ShareLink.routeLon.count() > 1) {
        ACTION_ROTE_LOCATION
      } else if (ShareLink.lat.isNotEmpty() && ShareLink.lon.isNotEmpty() && ShareLink.lev.isNotEmpty()) {
        ACTION_PAN
      } else if (ShareLink.geoKeyword.isNotEmpty()) {
        ACTION_SEARCH_GEO
      } else if (ShareLink.geoLat.isNotEmpty() && ShareLink.geoLon.isNotEmpty() && ShareLink.geoZoom.isNotEmpty()) {
        ACTION_IDEN_GEO
      } else if (ShareLink.geoLat.isNotEmpty() && ShareLink.geoLon.isNotEmpty()) {
        // Geo coordinates that both parse to zero, such as "0" and "0.0", are treated as no
        // location.
        if (ShareLink.geoLat.toDouble() == 0.0 && ShareLink.geoLon.toDouble() == 0.0) {
          ACTION_NONE
        } else {
          ACTION_IDEN_GEO
        }
      } else {
        ACTION_NONE
      }
    }


  }


}
