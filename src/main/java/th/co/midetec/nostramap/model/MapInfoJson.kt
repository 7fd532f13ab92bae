/*
 * Holds one map entry's settings, such as paired en and th names and service URLs, display orders
 * and visibility flags, with no behaviour beyond data-class equality, copy and toString.
 */
package th.co.midetec.nostramap.model

/**
 * Every parameter has a default, so a no-argument constructor also exists; dependmap alone
 * defaults to null rather than an empty value.
 */
data class MapInfoJson(var clusterpin: String? = "", var dashrouting: Boolean? = false, var defaultextent: String? = "",
                       var dependmap: List<String>? = null, var icon: String? = "", var lyrgroupid: String? = "",
                       var lyrtblname: String? = "", var mapdisporder: Int? = 0, var maphd: Boolean? = false,
                       var mapkey: String? = "", var mapname: String? = "", var menuorder: Int? = 0,
                       var name_en: String? = "", var name_th: String? = "", var serviceConfig: String? = "",
                       var service_type: String? = "", var service_url_en: String? = "",var service_url_th: String? = "",
                       var staticlyr: Boolean? = false, var token: String? = "", var visible: Boolean? = false)
