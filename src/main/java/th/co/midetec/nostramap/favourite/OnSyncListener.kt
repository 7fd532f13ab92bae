/*
 * Callback that receives the id of a finished sync as a Long.
 */
package th.co.midetec.nostramap.favourite

interface OnSyncListener {
    fun onSyncDone(syncId: Long)
}
