/*
 * Declares the network setup for the remote API: a certificate is handed in through setCert,
 * ApiService instances are built for a URL, and the SSL fetch and device registration are exposed
 * as RxJava Observables of raw response bodies.
 */
package th.co.midetec.nostramap.model.repository

import android.content.pm.PackageManager

import io.reactivex.Observable

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import okhttp3.ResponseBody

import th.co.midetec.nostramap.model.repository.remote.ApiService
import th.co.midetec.nostramap.model.repository.remote.ServiceListener

interface ServiceSource {

    fun setCert(cert: ByteArray)
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun loadServiceNoParam(url: String): ApiService
    fun loadService(value: String, url: String): ApiService
    fun getSSl():Observable<ResponseBody>
    @Throws(PackageManager.NameNotFoundException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
    fun regDevice(lang: String): Observable<ResponseBody>
    fun preLoad(callback: ServiceListener?)
}
