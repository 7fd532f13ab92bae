/*
 * Receives each row's clicks from `FeedAdapter`: share, item, route, save and delete-save; the
 * last two also carry the row position.
 */
package th.co.midetec.nostramap.specialContent.feed

import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi

interface FeedAdapterListener {
	fun onFeedClickShare(mFeed: FeedPoi)
	fun onFeedItemClick(mFeed: FeedPoi)
	fun onFeedRouteClick(mFeed: FeedPoi)
	fun onFeedClickSave(mFeed: FeedPoi, post: Int, listener: FeedLoginListener)
	fun onFeedClickDeleteSave(mFeed: FeedPoi, post: Int, listener: FeedLoginListener)
}
