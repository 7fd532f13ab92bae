/*
 * Builds service base URLs by joining a host prefix, a version segment and a service path. The
 * results are exposed both as getters and as read-only properties. Everything lives in the
 * companion object, so no instance is needed.
 */
package th.co.midetec.nostramap.model.repository.remote

class ServiceUrl {
    companion object {
        private val SSL = "https://mobileapp.mapservice.example/MapSecureService/services/SecureService.svc/rest/"
        private val PROBE = "http://traffic.mapservice.example/TrafficService/MobileDeviceProbe.asmx/"

        /**
         * For example, PREFIX, V5 and CLOUDSVC joined here give the MapMobile prefix followed by
         * N5/ and then cloudservice.svc/rest/.
         */
        private val FORMAT = "%s%s%s" // prefix + version + service path

        private val PREFIX = "https://mobileapp.mapservice.example/MapMobile/"
        private val PREFIXCLOUD = "https://map-cloud.mapservice.example/MapMobile/"
        private val VERSION = "N5/"
        private val V5 = "N5/"
        private val AUTHEN = "authen"
        private val TOKEN = "token"
        private val INFOSVC = "infoservice.svc/rest/"
        private val SYSTEMCONF = "conf"
        private val CLOUDSVC = "cloudservice.svc/rest/"
        private val FEEDBACK_SVC = "feedbackservice.svc/rest/"
        private val MPASVC = "mapservice.svc/rest/"

        /**
         * The SSL and probe addresses are returned exactly as stored, without going through
         * FORMAT.
         */
        fun getSSL(): String {
            return SSL
        }

        fun getPROBE():String {
            return PROBE
        }

        fun getAutoSearchUrl(): String {
            return String.format(FORMAT, PREFIX, V5, MPASVC)
        }

        fun getExtraUrl(): String {
            return String.format(FORMAT, PREFIX, V5, MPASVC)
        }

        fun getInfoUrl(): String {
            return String.format(FORMAT, PREFIX, V5, INFOSVC)
        }

        fun getRegDeviceUrl(): String {
            return String.format(FORMAT, PREFIX, V5, CLOUDSVC)
        }

        /**
         * PDPARepository uses this value; it is the same string that getRegDeviceUrl and
         * getBaseCloudUrlV5 return.
         */
        fun getBaseCloudUrl(): String {
            return String.format(FORMAT, PREFIX, V5, CLOUDSVC)
        }

        fun getBaseCloudUrlV5(): String {
            return String.format(FORMAT, PREFIX, V5, CLOUDSVC)
        }

        /**
         * VERSION and V5 hold the same segment, so this matches getBaseInfoUrlV5.
         */
        fun getBaseInfoUrl(): String {
            return String.format(FORMAT, PREFIX, VERSION, INFOSVC)
        }

        fun getBaseInfoUrlV5(): String {
            return String.format(FORMAT, PREFIX, V5, INFOSVC)
        }

        fun getMapServiceUrl(): String {
            return String.format(FORMAT, PREFIX, V5, MPASVC)
        }

        fun getMapServiceUrlV5(): String {
            return String.format(FORMAT, PREFIX, V5, MPASVC)
        }

        fun getFeedbackUrl(): String {
            return String.format(FORMAT, PREFIX, V5, FEEDBACK_SVC)
        }

        // Property forms of the getters, as most callers read them.
        val autoSearchUrl: String @JvmName("autoSearchUrl") get() = getAutoSearchUrl()
        val extraUrl: String @JvmName("extraUrl") get() = getExtraUrl()
        val infoUrl: String @JvmName("infoUrl") get() = getInfoUrl()
        val baseCloudUrl: String @JvmName("baseCloudUrl") get() = getBaseCloudUrl()
        val baseCloudUrlV5: String @JvmName("baseCloudUrlV5") get() = getBaseCloudUrlV5()
        val baseInfoUrl: String @JvmName("baseInfoUrl") get() = getBaseInfoUrl()
        val baseInfoUrlV5: String @JvmName("baseInfoUrlV5") get() = getBaseInfoUrlV5()
        val mapServiceUrl: String @JvmName("mapServiceUrl") get() = getMapServiceUrl()
        val mapServiceUrlV5: String @JvmName("mapServiceUrlV5") get() = getMapServiceUrlV5()
        val feedbackUrl: String @JvmName("feedbackUrl") get() = getFeedbackUrl()
    }
}
