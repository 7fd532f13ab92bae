/*
 * Declares the contract for a bottom sheet implementation. It toggles click and long-click
 * handling and takes extra content and feed items. It handles favourite actions and progress, and
 * it reads or sets the sheet's peek size, hideability and state.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.view.View

import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.extraContent.ExtraContent
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.view.dialog.CopyDialog

interface BottomSheetExSource {
    fun setClickable(isClickable: Boolean)
    fun setLongClickable(isLongClick: Boolean)

    fun setExtraContent(extraContent: ExtraContent)
    /**
     * Receives the sheet view together with the copy dialog, local repository and favourite
     * utility it works with.
     */
    fun setBottomSheet(mSheet: View,dialog: CopyDialog,localRepo: LocalRepository,favUtils: FavoriteUtils)
    fun setFeedItem(feed: FeedPoi,idenType:Int)
    fun setFeedResult()
    fun onClickedFavAndLoggedIn()
    fun setFavBtnClicked()
    fun updateBottomSheet()
    /**
     * The result may be null; primaryKey and idenType are passed alongside it.
     */
    fun hideProgressBar(result: IdenResult?, primaryKey:String,idenType:Int)
    fun showMaxPoi()
    fun getPeekSize():Int
    fun getSheetHideable():Boolean
    fun setSheetHideable(isHideable: Boolean)
    fun getSheetState():Int
    fun setSheetState(state:Int)
    fun checkAndSaveFavorite()
}
