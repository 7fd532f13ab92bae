/*
 * Process-wide holder of one news id, zero until something assigns it.
 */
package th.co.midetec.nostramap.model

object Notification {
    var newsID: Int = 0
}
