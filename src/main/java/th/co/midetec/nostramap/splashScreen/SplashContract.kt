/*
 * Declares the two sides of the splash screen's start-up: the view can go to the map, check PDPA,
 * open the terms screen or show a message, while the presenter registers the device, looks up
 * terms, checks connectivity and tears down.
 */
package th.co.midetec.nostramap.splashScreen

import android.content.pm.PackageManager
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.model.PdpaData

interface SplashContract {
    interface SplashView : BaseView<SplashPresenter> {
        fun intentToMap()
        fun checkPDPA()
        fun gotoTermOfService(data : ArrayList<PdpaData>)
        fun showSnackBar(message: String)
    }

    interface SplashPresenter : BasePresenter {
        @Throws(PackageManager.NameNotFoundException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
        fun regDevice(languageCode:String)
        /**
         * regisId defaults to null, as when no stored profile yields an id.
         */
        fun getTermOfService(deviceId:String, regisId:String? = null)
        fun checkInternetConnection(): Boolean
        fun onDestroy()
    }
}
