/*
 * Gives the app's Android-backed ResourcesSource, turning names into string, drawable and color
 * resource IDs and falling back to defaults when a name is not found. It builds ArcGIS marker
 * symbols from bitmap drawables, and also reads bundled JSON assets for facility names, category
 * tags and system config. It reports connectivity, screen size, locale and device identity, and
 * getDevideInfo combines these into a LogInfo. The only shared state is the pair of facility maps,
 * which readAssetsFacilitiesAndPayment rebuilds on every call before doing its lookup.
 */
package th.co.midetec.nostramap.model.repository.resource

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.androidadvance.topsnackbar.TSnackbar
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.log.LogInfo
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.CatGroup
import th.co.midetec.nostramap.model.repository.Encoder
import th.co.midetec.nostramap.model.repository.ResourcesSource
import th.co.midetec.nostramap.systemConfig.SystemConfigModel

class AndroidResources(private val context: Context): ResourcesSource {
  companion object {
    /**
     * Preference key under which the logged-in user's profile is stored as JSON; getUserID reads
     * it.
     */
    private const val USER_PROFILE = "user"
  }

  /**
   * Facility or payment code to display name, one map per language; null until
   * readAssetsFacilitiesAndPayment runs, which replaces both with fresh maps on each call.
   */
  private var facilityAndPaymentListEN: MutableMap<String, String>? = null
  private var facilityAndPaymentListTH: MutableMap<String, String>? = null

  override fun getVectorTileUser(): String {
    return context.getString(R.string.user_vector_tiled_13_6)
  }

  override fun getVectorTilePassword(): String {
    return context.getString(R.string.password_vector_tiled_13_6)
  }

  override fun getString(resourceName: String): String {
    // getIdentifier returns 0 when the app package has no string with that name, so the result is
    // "" instead of a thrown lookup error.
    val resourceID = context.resources.getIdentifier(resourceName, "string", context.packageName)
    return if (resourceID == 0) "" else context.resources.getString(resourceID)
  }

  val pinGraphic: ListenableFuture<PictureMarkerSymbol> @JvmName("pinGraphic") get() = getPinGraphic()

  override fun getPinGraphic(): ListenableFuture<PictureMarkerSymbol> {
    // The drawable must be a BitmapDrawable or the cast throws; createAsync returns a future that
    // callers must let complete before using the symbol.
    val pinDrawable = ContextCompat.getDrawable(context, R.drawable.pin) as BitmapDrawable
    return PictureMarkerSymbol.createAsync(pinDrawable)
  }

  override fun getPoiGraphic(): ListenableFuture<PictureMarkerSymbol> {
    val pinDrawable = ContextCompat.getDrawable(context, R.drawable.mapicon_favorite) as BitmapDrawable
    return PictureMarkerSymbol.createAsync(pinDrawable)
  }

  override fun getHomeGraphic(): ListenableFuture<PictureMarkerSymbol> {
    val pinDrawable = ContextCompat.getDrawable(context, R.drawable.mapicon_home) as BitmapDrawable
    return PictureMarkerSymbol.createAsync(pinDrawable)
  }

  override fun getWorkGraphic(): ListenableFuture<PictureMarkerSymbol> {
    val pinDrawable = ContextCompat.getDrawable(context, R.drawable.mapicon_work) as BitmapDrawable
    return PictureMarkerSymbol.createAsync(pinDrawable)
  }

  override fun getSearchGraphic(): ListenableFuture<PictureMarkerSymbol> {
    val pinDrawable = ContextCompat.getDrawable(context, R.drawable.pin) as BitmapDrawable
    return PictureMarkerSymbol.createAsync(pinDrawable)
  }

  override fun getVectorTileUrl(): String {
    return context.getString(R.string.vectortile)
  }

  override fun isInternetConnect(): Boolean {
    val cm =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
    // No active network gives false, and a network that is still connecting counts as connected.
    return activeNetwork?.isConnectedOrConnecting ?: false
  }

  override fun getToast(message: String, length: Int): Toast {
    return Toast.makeText(context, message, length)
  }

  override fun getTSnackBar(parent: CoordinatorLayout, bgColor: Int, textColor: Int, message: String): TSnackbar {
    // Duration is fixed at LENGTH_LONG; bgColor is a color value set on the bar's view, while
    // textColor only styles the action text.
    val snackbar = TSnackbar.make(parent, message, TSnackbar.LENGTH_LONG)
    snackbar.getView().setBackgroundColor(bgColor)
    snackbar.setActionTextColor(textColor)
    return snackbar
  }

  override fun getScreenHeight(): Int {
    return context.resources.displayMetrics.heightPixels
  }

  override fun getScreenWidth(): Int {
    return context.resources.displayMetrics.widthPixels
  }

  override fun getScreenCenter(): Point {
    // Integer division rounds down, so a 1080x1921 display gives (540, 960).
    return Point(
      context.resources.displayMetrics.widthPixels / 2,
      context.resources.displayMetrics.heightPixels / 2
    )
  }

  fun pixelToDp(pix: Int): Int{
    val scale = context.resources.displayMetrics.scaledDensity
    return (pix * scale).toInt()
  }

  fun dpToPx(dp: Int): Int {
    val scale =  context.resources.displayMetrics.density
    return (dp / scale).toInt()
  }

  val deviceId: String @JvmName("deviceId") get() = getDeviceId()

  fun getDeviceId(): String {
    // The Wi-Fi service comes from the application context.
    val wInfo = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val macAddress = wInfo.connectionInfo.macAddress
    // Builds the ID by MD5-hashing the ANDROID_ID string concatenated with the Wi-Fi MAC string,
    // so it stays the same while both inputs do.
    return Encoder.createMD5(Settings.Secure.getString(context.contentResolver,
      Settings.Secure.ANDROID_ID) + macAddress)
  }

  fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // startsWith is case-sensitive: manufacturer "Google" with model "Google Pixel" gives "Google
    // Pixel", but "samsung" with "SM-G960F" gives "Samsung SM-G960F".
    return if (model.startsWith(manufacturer)) {
      capitalize(model)
    } else {
      capitalize(manufacturer) + " " + model
    }
  }

  /**
   * Null or empty input gives ""; only the first character is uppercased and the rest is left as
   * is.
   */
  private fun capitalize(s: String?): String {
    if (s == null || s.length == 0) {
      return ""
    }
    val first = s[0]
    return if (Character.isUpperCase(first)) {
      s
    } else {
      Character.toUpperCase(first).toString() + s.substring(1)
    }
  }


  override fun getIdenDrawable(key: String): Int {
    // The map is rebuilt on every call; several keys share an icon, and any key not listed gets
    // icon_iden_etc.
    val idenMap: MutableMap<String, Int> = HashMap()
    idenMap["email"] = R.drawable.ic_detail_mail
    idenMap["tel"] = R.drawable.ic_detail_tel
    idenMap["website"] = R.drawable.ic_detail_web
    idenMap["detail"] = R.drawable.ic_detail_web
    idenMap["price"] = R.drawable.ic_detail_cost
    idenMap["open"] = R.drawable.ic_detail_time
    idenMap["checkout"] = R.drawable.ic_detail_time
    idenMap["checkin"] = R.drawable.ic_detail_time
    idenMap["agoda"] = R.drawable.ic_extra_agoda
    idenMap["wongnai"] = R.drawable.ic_extra_wongnai
    idenMap["description"] = R.drawable.ic_detail_web
    return idenMap[key] ?: R.drawable.icon_iden_etc
  }


  override fun getShortIconDrawableByName(prefix: String, name: String): Int {

    val resourceName = prefix + name
    // The prefix and name are joined and lowercased before the lookup; for example, prefix "icon_"
    // and name "ATM" look up drawable "icon_atm".
    val resourceID = context.resources.getIdentifier(String.format(resourceName).lowercase(), "drawable", context.packageName)
    return if (resourceID == 0) R.drawable.icon_iden_etc else resourceID
  }

  override fun getBarColor(bar_color: String): Int {
    // Returns a color resource ID, not a resolved color value, so callers still have to resolve
    // it; unknown names fall back to bg_dark.
    val resourceID = context.resources.getIdentifier(bar_color.lowercase(), "color", context.packageName)
    return if (resourceID == 0) R.color.bg_dark else resourceID
  }


  override fun getCatIconDrawableByName(name: String): Int {

    val resourceName = name
    // The name is only lowercased, with no prefix added, and a missing drawable falls back to
    // icon_iden_etc.
    val resourceID = context.resources.getIdentifier(resourceName.lowercase(), "drawable", context.packageName)

    return if (resourceID == 0) R.drawable.icon_iden_etc else resourceID
  }


  override fun getPinRoute(post: Int): ListenableFuture<PictureMarkerSymbol> {
    var pinStarSource: ListenableFuture<PictureMarkerSymbol>
    if (post == 99) {
      val endPoint = ContextCompat.getDrawable(context, R.drawable.pin) as BitmapDrawable
      pinStarSource = PictureMarkerSymbol.createAsync(endPoint)
    } else {
      val nPoint = ContextCompat.getDrawable(context, R.drawable.pin) as BitmapDrawable
      pinStarSource = PictureMarkerSymbol.createAsync(nPoint)
    }
    return pinStarSource
  }

  override fun getLongIconDrawableByName(name: String): Int {
    // Only the text before the first hyphen is used: "RES-THAI" looks up "icon_iden_res".
    val resourceID = context.resources.getIdentifier("icon_iden_" + name.lowercase().split("-").toTypedArray()[0], "drawable", context.packageName)
    return if (resourceID == 0) R.drawable.icon_iden_etc else resourceID
  }


  override fun readAssetsFacilitiesAndPayment(currentLangCode: String): String {

    this.facilityAndPaymentListEN = HashMap()
    this.facilityAndPaymentListTH = HashMap()
    try {
      val inputStream: InputStream = context.assets.open("ex_facility_and_payment.json")
      val outputStream = ByteArrayOutputStream()
      // Copies the asset byte by byte, and toString() then decodes the bytes with the platform
      // default charset.
      var c: Int = inputStream.read()
      while (c != -1) {
        outputStream.write(c)
        c = inputStream.read()
      }
      inputStream.close()
      val json = JSONObject(outputStream.toString())

      val nameEN = json.optJSONObject("nameEN")
      val keysEN = nameEN.keys()
      while (keysEN.hasNext()) {
        val key = keysEN.next()
        // Keys repeated in the asset overwrite earlier entries, so the last value wins.
        if (this.facilityAndPaymentListEN != null) this.facilityAndPaymentListEN!!.put(key, nameEN.optString(key))
      }

      val nameTH = json.optJSONObject("nameTH")
      val keysTH = nameTH.keys()
      while (keysTH.hasNext()) {
        val key = keysTH.next()
        if (this.facilityAndPaymentListTH != null) this.facilityAndPaymentListTH!!.put(key, nameTH.optString(key))
      }

    } catch (e: IOException) {
      // On a read or parse failure the maps stay empty or partly filled, and the lookup below then
      // yields "".
      e.printStackTrace()
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    // Returns the name of the facility or payment code that currentLangCode holds, from the map of
    // the device's language (Thai, else English), or "" when it is absent or the asset could not
    // be read or parsed.
    return (if (Locale.getDefault().language == "th") facilityAndPaymentListTH else facilityAndPaymentListEN)?.get(currentLangCode) ?: ""
  }

  /**
   * Parses tagsearch.json as an array of CatSearch entries; errors are swallowed, so the list
   * holds whatever was parsed before the failure, possibly nothing.
   */
  fun readAssetsCatSearch(): ArrayList<CatSearch> {
    val re = ArrayList<CatSearch>()
    try {
      val inputStream = context.getAssets().open("tagsearch.json")
      val outputStream = ByteArrayOutputStream()
      var c = inputStream.read()
      while (c != -1) {
        outputStream.write(c)
        c = inputStream.read()
      }
      inputStream.close()
      val json = JSONArray(outputStream.toString())
      for (i in 0 until json.length()) {
        val jObj = json.getJSONObject(i)
        re.add(CatSearch.jsonObj(jObj))
      }
    } catch (e: JSONException) {
    } catch (e: IOException) {
    }
    return re
  }

  fun readConfigJson(): SystemConfigModel{
    return try {
      // use closes the reader even when reading throws.
      val jsonString = context.assets.open("config.json").bufferedReader().use { it.readText() }
      val configModel: SystemConfigModel = Gson().fromJson(jsonString, SystemConfigModel::class.java)

      configModel
    }catch (exc: Exception){
      // Any failure, such as a missing asset or JSON that Gson cannot map, gives a default
      // SystemConfigModel.
      SystemConfigModel()
    }
  }

  /**
   * Works in two passes: first it collects root entries whose parent is "", then it attaches each
   * entry whose parent equals a root's catCode. Only one level is built; with A (root), B (parent
   * A) and C (parent B), group A gets child B, and C appears in no group.
   */
  fun getCatList(): ArrayList<CatGroup> {
    val catSearch = readAssetsCatSearch()
    val groupList = ArrayList<CatGroup>()
    for (i in catSearch.indices) {
      if (catSearch[i].parent == "") {
        groupList.add(CatGroup(catSearch[i].catCode, catSearch[i], ArrayList()))
      }
    }

    for (i in groupList.indices) {
      for (j in catSearch.indices) {
        // catChild was set to a new list when the group was created above, so the !! holds here.
        if (catSearch[j].parent == groupList[i].catCode) groupList[i].catChild!!
            .add(catSearch[j])
      }
    }

    return groupList
  }

  fun getMenuList(): Array<String>{
    return context.resources.getStringArray(R.array.menu_list)
  }

  fun getMenuRes(): Array<String>{
    return context.resources.getStringArray(R.array.menu_list_res_name)
  }


  override fun getMapicon(catcode: String): BitmapDrawable {
    // Uses the same first-hyphen rule as getLongIconDrawableByName: "ATM-01" gives "mapicon_atm",
    // falling back to mapicon_etc.
    val resourceName = "mapicon_" + catcode.lowercase().split("-").toTypedArray()[0]
    val resourceId = context.resources.getIdentifier(resourceName, "drawable", context.packageName)
    return if (resourceId != 0) {
      ContextCompat.getDrawable(context, resourceId) as BitmapDrawable
    } else {
      ContextCompat.getDrawable(context, R.drawable.mapicon_etc) as BitmapDrawable
    }
  }

  override fun getLocales(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // Only a locale whose language equals "th" gives "th"; every other locale gives "en".
      if (context.resources.configuration.locales.get(0).language == "th") "th" else "en"
    } else {
      // Before API 24 the configuration has a single locale field, so that field is used.
      if (context.resources.configuration.locale.language == "th") "th" else "en"
    }
  }

  @Throws(SocketException::class)
  override fun getIPAddress(): String {
    val interfaces = NetworkInterface.getNetworkInterfaces()
    while (interfaces.hasMoreElements()) {
      val n = interfaces.nextElement()
      val addresses = n.inetAddresses
      while (addresses.hasMoreElements()) {
        val addr = addresses.nextElement()
        if (!addr.isLoopbackAddress && addr is Inet4Address) {
          return addr.hostAddress
        }
      }
    }
    return "0.0.0.0"
  }

  override fun getUserID(): String {
    val profileJson = ProfilePreferrence(context).getUserPref(USER_PROFILE, "")
    // A stored profile that is missing or empty gives ""; otherwise the profile is parsed with
    // Gson and its regid is returned.
    return if(profileJson?.isNotEmpty() == true){
      val profile: Profile = Gson().fromJson(profileJson, Profile::class.java)
      profile.regid
    }else{
      ""
    }
  }


  override fun getDevideInfo(): LogInfo {
    val logInfo = LogInfo()
    logInfo.userid = getUserID()
    logInfo.deviceid = getDeviceId()
    // The language comes from Locale.getDefault here, not from the resource configuration that
    // getLocales reads.
    logInfo.lang = if (Locale.getDefault().language != "th") "en" else "th"
    logInfo.model = getDeviceName()
    logInfo.os = Build.VERSION.RELEASE
    val packageManager = context.packageManager
    // getPackageInfo and getIPAddress can throw, and those exceptions pass through to the caller.
    val info = packageManager.getPackageInfo(context.packageName, 0)
    logInfo.appver = info.versionName ?: ""
    logInfo.ip = getIPAddress()
    return logInfo
  }

  override fun isWifiConnect(): Boolean {
    val cm =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // On API 23 and later it scans every network and returns the state of the first Wi-Fi one
    // found, or false when there is none; older versions query the Wi-Fi type directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val networks = cm.allNetworks
      for (n in networks) {
        val ni = cm.getNetworkInfo(n)
        if ((ni != null) && (ni.type == ConnectivityManager.TYPE_WIFI)) {
          return ni.isConnectedOrConnecting
        }
      }
      return false
    } else {
      val activeNetwork: NetworkInfo? = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
      return activeNetwork?.isConnectedOrConnecting ?: false
    }
  }
}
