/*
 * Mirrors the map configuration JSON as a Realm object. Every constructor field has a default, so
 * Realm can create it with no arguments. fromInfoJson overwrites all fields of an existing object
 * from a parsed MapInfoJson.
 */
package th.co.midetec.nostramap.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * The stored copy of a MapInfoJson, one row a map in the "MapInfo" Realm. It has no primary key,
 * so every insert adds a row.
 */
open class MapInfoRealm(var clusterpin: String = "", var dashrouting: Boolean = false, var defaultextent: String = "",
                        var dependmap: RealmList<String> = RealmList(), var icon: String = "", var lyrgroupid: String = "",
                        var lyrtblname: String = "", var mapdisporder: Int = 0, var maphd: Boolean = false,
                        var mapkey: String = "", var mapname: String = "", var menuorder: Int = 0,
                        var name_en: String = "", var name_th: String = "", var serviceConfig: String = "",
                        var service_type: String = "", var service_url_en: String = "", var service_url_th: String = "",
                        var staticlyr: Boolean = false, var token: String = "", var visible: Boolean = false) : RealmObject() {

    /**
     * Copies every field of the JSON; a null value becomes the field's default.
     */
    fun fromInfoJson(json: MapInfoJson) {
        // Each field falls back to an empty string, false or 0, so a missing JSON key cannot put a
        // null into a non-null Realm column.
        clusterpin = json.clusterpin ?: ""
        dashrouting = json.dashrouting ?: false
        defaultextent = json.defaultextent ?: ""
        // A fresh list replaces dependmap instead of the old one being edited; a null list becomes
        // empty, and a two-item list gives a two-item RealmList.
        dependmap = RealmList<String>().apply { addAll(json.dependmap ?: emptyList()) }
        icon = json.icon ?: ""
        lyrgroupid = json.lyrgroupid ?: ""
        lyrtblname = json.lyrtblname ?: ""
        mapdisporder = json.mapdisporder ?: 0
        maphd = json.maphd ?: false
        mapkey = json.mapkey ?: ""
        mapname = json.mapname ?: ""
        menuorder = json.menuorder ?: 0
        name_en = json.name_en ?: ""
        name_th = json.name_th ?: ""
        serviceConfig = json.serviceConfig ?: ""
        service_type = json.service_type ?: ""
        service_url_en = json.service_url_en ?: ""
        service_url_th = json.service_url_th ?: ""
        staticlyr = json.staticlyr ?: false
        token = json.token ?: ""
        visible = json.visible ?: false
    }
}
