/*
 * Pairs a feed presenter with its view. The presenter handles loading, refreshing, paging, search
 * text, sorting, sharing, logging and saving feed places. The view renders results: it shows or
 * appends a `FeedResponse`, toggles refresh, load-more and dialog progress, and opens share
 * dialogs. Save results come back to the view by list position through `saveSucceed`,
 * `deleteSaveSucceed` and `updateIconSeveSucceed`, which lets it update a single row. Location
 * lookups for routing return through a callback, not through a view method.
 */
package th.co.midetec.nostramap.specialContent.feed

import android.os.Bundle

import com.esri.arcgisruntime.geometry.Point

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.remote.feed.FeedResponse

interface SpecialContentFeedContract {
	interface Presenter: BasePresenter {
		fun loadFeed(sortBy: String)
		fun onRefresh(sortBy: String)
		fun onTextChange(searchMessage: String)
		fun loadMore(sortBy: String)
		fun onViewOnMapClick()
		fun onFeedItemClick(mFeed: FeedPoi)
		fun onFeedClickShare(mFeed: FeedPoi)
		fun favoriteLogging()
		fun sort(sortParam: String)
		fun setPointFromLink(point: Point?)
		/**
		 * The result is delivered through `onSuccess` and not returned, so callers continue inside
		 * that callback.
		 */
		fun idenLocation(mFeed: FeedPoi, type: String, onSuccess: (IdenResult) -> Unit)
		fun updateIconSeveFeed(isSave: Boolean)
		/**
		 * Takes a feed together with its list position, the same position the view later receives
		 * in the save result methods.
		 */
		fun saveTempFeed(tempFeed: FeedPoi, position: Int)
		fun loginSucceed(isSave: Boolean)
		fun destroy()
		fun clearTempFeed()
	}

	interface View: BaseView<Presenter> {
		fun showFeed(feedList: FeedResponse, gotLocation: Boolean)
		fun addMoreFeed(moreFeedList: FeedResponse)
		fun viewFeedItemOnMap(mFeed: FeedPoi)
		fun showDialogShare(mFeed: FeedPoi, layerInfo: LayerInfo)
		fun sendLayerInfo(layerInfo: LayerInfo)
		fun showLoadMoreProgress()
		fun showRefreshing()
		fun cancelRefresh()
		fun showLoadingDialog()
		fun hideLoadingDialog()
		fun hideLoadMore()
		fun saveSucceed(tempFeedPost: Int)
		fun alertMaxDB()
		fun deleteSaveSucceed(tempFeedPost: Int)
		fun updateIconSeveSucceed(tempFeedPost: Int)
		fun showSearchEditText()
		fun logging(logFunction: String, bundle: Bundle, logs: Logs)
		fun feedLogging(layerInfo: LayerInfo)
		fun scrollToFeedID(id: Int)
	}
}
