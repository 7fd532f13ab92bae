/*
 * Callbacks for handing back a chosen keyword and signalling a row tap.
 */
package th.co.midetec.nostramap.feedbackreport

interface RecentListener {
    fun addKeyword(keyword: String)
    fun onRecentItemItemClick()
}
