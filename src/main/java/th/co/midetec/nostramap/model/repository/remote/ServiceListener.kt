/*
 * Callback that reports whether Services finished its SSL preparation successfully.
 */
package th.co.midetec.nostramap.model.repository.remote

interface ServiceListener {
    fun onSSLDone(result: Boolean)

}
