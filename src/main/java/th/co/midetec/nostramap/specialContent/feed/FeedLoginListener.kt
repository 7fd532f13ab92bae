/*
 * A single callback, `loginSucceed`, passed along with save and delete-save requests.
 */
package th.co.midetec.nostramap.specialContent.feed

interface FeedLoginListener {
	fun loginSucceed()
}
