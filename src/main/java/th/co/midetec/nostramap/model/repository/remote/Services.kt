/*
 * Each loadService call makes a new OkHttp client and hands it, with the URL, to HttpManager; the
 * client puts the given JSON into requests that carry no body. The certificate bytes sit in the
 * companion's NostraSecurity object, so every Services instance shares them. Clients built before
 * setCert use the platform's default trust. regDevice reads the saved profile to fill the device
 * record.
 */
package th.co.midetec.nostramap.model.repository.remote

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.UserDevice
import th.co.midetec.nostramap.model.repository.ServiceSource
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The client of the app's backend. Every call is a POST whose body is the JSON given to
 * loadService. The certificate that getSSl fetches is the one that the client of loadService
 * trusts, once setCert has it; it is kept for the whole process, so preLoad fetches it only once.
 */
class Services(private val context: Context) : ServiceSource {

    /**
     * Companion state is per process; getInstance keeps one instance built on the application
     * context, but the constructor is public too.
     */
    companion object {
        private val JSON = MediaType.parse("application/json; charset=utf-8")
        private val TEXT = MediaType.parse("text/plain")
        private val security = NostraSecurity()
        private var instance: Services? = null

        /**
         * Synchronized so two threads cannot both create the instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Services =
            instance ?: Services(context.applicationContext).also { instance = it }

        @JvmStatic
        fun convertToRequestBody(value: String): RequestBody = RequestBody.create(TEXT, value)

        /**
         * Wraps a file as a form-data part with the given name, the file's own name and an
         * octet-stream type.
         */
        @JvmStatic
        fun convertToRequestBody(file: File, name: String): MultipartBody.Part =
            MultipartBody.Part.createFormData(name, file.name,
                RequestBody.create(MediaType.parse("application/octet-stream"), file))
    }

    override fun setCert(cert: ByteArray) {
        security.mCert = cert
    }

    /**
     * Uses a bare OkHttpClient, so this fetch relies on the platform's default trust and not on
     * the held certificate.
     */
    override fun getSSl(): Observable<ResponseBody> =
        HttpManager.newInstance().getService(OkHttpClient(), ServiceUrl.getSSL()).loadSsl()

    /** Answers true at once when the certificate is already held, else after fetching it. */
    override fun preLoad(callback: ServiceListener?) {
        if (security.mCert != null) {
            callback?.onSSLDone(true)
            return
        }
        // The value callback stores the certificate, and completion then reports whether one is
        // held; an error reports false and stores nothing.
        getSSl().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setCert(it.bytes()) }, { callback?.onSSLDone(false) }, { callback?.onSSLDone(security.mCert != null) })
    }

    override fun loadService(value: String, url: String): ApiService =
        HttpManager.newInstance().getService(client(value), url)

    override fun loadServiceNoParam(url: String): ApiService =
        HttpManager.newInstance().getService(client(null), url)

    /** For the logs: the same POST of the JSON, with the platform's trust. */
    fun logService(value: String, url: String): ApiService =
        HttpManager.newInstance().getService(withBody(OkHttpClient.Builder(), value).build(), url)

    override fun regDevice(lang: String): Observable<ResponseBody> {
        val profile = ProfilePreferrence(context).getUserPref("user", "")
        // With no saved profile the regid is empty; otherwise it is read from the profile JSON.
        val regId = if (profile.isNullOrEmpty()) "" else Gson().fromJson(profile, Profile::class.java).regid
        val device = UserDevice(regId, AndroidResources(context).deviceId, "", Build.MODEL,
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "",
            Build.VERSION.RELEASE, lang)
        return loadService(device.toJson(), ServiceUrl.getRegDeviceUrl()).regdevice()
    }

    /**
     * With no certificate the builder keeps default trust; with one, a key store holding only that
     * certificate backs the trust manager.
     */
    private fun client(value: String?): OkHttpClient {
        val builder = OkHttpClient.Builder()
        security.mCert?.let { cert ->
            val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                // load(null, null) makes an empty store, which must happen before any entry is
                // added.
                load(null, null)
                setCertificateEntry("service", CertificateFactory.getInstance("X.509").generateCertificate(cert.inputStream()))
            }
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
            val manager = trust.trustManagers.first() as X509TrustManager
            val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(manager), null) }
            // OkHttp takes the trust manager together with the socket factory built from it.
            builder.sslSocketFactory(ssl.socketFactory, manager)
        }
        // loadServiceNoParam passes null, which gives a client that adds no body.
        return (if (value == null) builder else withBody(builder, value)).build()
    }

    /** ApiService methods have no body parameter: the JSON becomes the body of those that send none. */
    private fun withBody(builder: OkHttpClient.Builder, value: String): OkHttpClient.Builder =
        builder.addInterceptor { chain ->
            val request = chain.request()
            val body = request.body()
            // Only requests with no body or a zero-length one get the JSON under the same method;
            // a body of unknown length reports -1 and is sent unchanged.
            if (body == null || body.contentLength() == 0L) {
                chain.proceed(request.newBuilder().method(request.method(), RequestBody.create(JSON, value)).build())
            } else {
                chain.proceed(request)
            }
        }
}
