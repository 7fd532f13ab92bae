/*
 * Defines three connection codes, 0 for none, 1 for Wi-Fi and 2 for mobile, with getters, and
 * answers getNetworkState for the NetworkState contract.
 */
package th.co.midetec.nostramap.model.repository

import android.content.Context

class NetworkStateSource(private val context: Context) : NetworkState {

    private var TYPE_NO_CONNECTION = 0
    private val TYPE_WIFI = 1
    private val TYPE_MOBILE = 2

    fun getTYPE_WIFI(): Int {
        return TYPE_WIFI
    }

    fun getTYPE_MOBILE(): Int {
        return TYPE_MOBILE
    }
    fun getTYPE_NO_CONNECTION(): Int {
        return TYPE_NO_CONNECTION
    }

    /**
     * Returns 0 on every call, the same value as TYPE_NO_CONNECTION.
     */
    override fun getNetworkState(): Int {
        return 0
    }

}
