/*
 * Declares the contract callers use to reach app resources and device state without touching
 * Android APIs directly: vector tile access settings, drawable ids looked up by string keys,
 * strings, snackbar and toast builders, map marker symbols, screen size, connectivity and asset
 * text. The marker symbols come back as ArcGIS futures, so a caller has to wait on or listen to
 * each future before drawing with it. Only getIPAddress declares a checked failure.
 */
package th.co.midetec.nostramap.model.repository

import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.androidadvance.topsnackbar.TSnackbar
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol

import java.net.SocketException

import th.co.midetec.nostramap.log.LogInfo

interface ResourcesSource {

    fun getVectorTileUrl(): String
    fun getVectorTileUser(): String
    fun getVectorTilePassword(): String

    /**
     * These lookups map a string key to an Android resource id returned as an Int rather than a
     * loaded drawable; getMapicon alone returns a drawable, and it may return null.
     */
    fun getCatIconDrawableByName(name: String): Int
    fun getLongIconDrawableByName(name: String): Int
    fun getShortIconDrawableByName(prefix: String, name: String): Int
    fun getIdenDrawable(key: String): Int
    fun getMapicon(catcode: String): BitmapDrawable?

    fun getString(resourceName: String): String
    fun getTSnackBar(parent: CoordinatorLayout, bgColor: Int, textColor: Int, message: String): TSnackbar
    fun getToast(message: String, length: Int): Toast
    fun getUserID(): String

    fun getPinGraphic(): ListenableFuture<PictureMarkerSymbol>
    fun getPoiGraphic(): ListenableFuture<PictureMarkerSymbol>
    fun getHomeGraphic(): ListenableFuture<PictureMarkerSymbol>
    fun getWorkGraphic(): ListenableFuture<PictureMarkerSymbol>
    fun getPinRoute(post: Int): ListenableFuture<PictureMarkerSymbol>
    fun getSearchGraphic(): ListenableFuture<PictureMarkerSymbol>
    fun getLocales(): String

    @Throws(SocketException::class)
    fun getIPAddress(): String
    fun getDevideInfo(): LogInfo

    fun getScreenWidth(): Int
    fun getScreenHeight(): Int
    fun getScreenCenter(): Point

    fun isInternetConnect(): Boolean
    fun isWifiConnect(): Boolean

    fun readAssetsFacilitiesAndPayment(s: String): String

    fun getBarColor(bar_color: String): Int
}
