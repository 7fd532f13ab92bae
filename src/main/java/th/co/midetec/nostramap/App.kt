/*
 * Application subclass that, at process start, sets the NTSDK environment key and the ArcGIS
 * Runtime license, then initializes Realm and the ThreeTen time-zone data before any activity is
 * created.
 */
package th.co.midetec.nostramap

import android.app.Application

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment
import com.jakewharton.threetenabp.AndroidThreeTen

import io.realm.Realm

import th.co.bridavio.NTSDKEnvironment

class App : Application(){

    override fun onCreate() {
        super.onCreate()
        NTSDKEnvironment.setEnvironment("YOUR_NTSDK_API_KEY", applicationContext)
        ArcGISRuntimeEnvironment.setLicense(
            "YOUR_ARCGIS_RUNTIME_LICENSE")
        Realm.init(this@App.applicationContext)
        AndroidThreeTen.init(applicationContext) //time zone
    }
}
