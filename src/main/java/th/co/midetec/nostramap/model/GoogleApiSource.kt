/*
 * Contract for connecting, disconnecting and exposing a GoogleApiClient held by implementations.
 */
package th.co.midetec.nostramap.model

import com.google.android.gms.common.api.GoogleApiClient

interface  GoogleApiSource{
    fun connect()
    fun disconnect()
    fun getGoogelApi(): GoogleApiClient
}
