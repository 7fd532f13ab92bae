/*
 * Declares one query that reports the network state as an Int code.
 */
package th.co.midetec.nostramap.model.repository

interface NetworkState {
    fun getNetworkState():Int
}
