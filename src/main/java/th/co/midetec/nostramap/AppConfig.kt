/*
 * Mutable holder for the signed-in profile and account fields; LoginType numbers the sign-in
 * methods 0 to 2.
 */
package th.co.midetec.nostramap

import th.co.midetec.nostramap.model.Profile

class AppConfig {
    var userProfile: Profile? = null
    var mDeviceId = "" // this is device id
    var fbId = ""
    var sUserEmail = ""
    var password = ""
    var date = ""
    var regID = ""

    inner class LoginType {
        val EMAIL = 0
        val FACEBOOK = 1
        val GOOGLE_PLUS = 2
    }
}
