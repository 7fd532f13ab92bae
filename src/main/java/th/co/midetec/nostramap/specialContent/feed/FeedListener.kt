/*
 * Lets feed screens ask their host to show or route a place on the map, open a layer, or update
 * the save state.
 */
package th.co.midetec.nostramap.specialContent.feed

import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi

interface FeedListener {
	fun showFeedItemOnMap(mFeed: FeedPoi)
	fun clickSaveOnFeed(isSave: Boolean)
	fun onOpenLayer(layerInfo: LayerInfo)
	fun routeFeedItemOnMap(locationData: IdenResult)
}
