/*
 * View and presenter roles for the special-content screen: the view gets grouped layers plus the
 * group metadata that titles them, and the presenter handles clicks, paging, refresh, search and
 * data loading.
 */
package th.co.midetec.nostramap.specialContent

import java.util.ArrayList
import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.favourite.edit.LayerInfo

interface SpecialContentContract {
  interface View : BaseView<Presenter> {
    fun showSpecialContent(specialContent: ArrayList<List<LayerInfo>>, gInfoList: List<GroupInfo>)
    fun showMoreSpecialContent()
    fun showSearchContent()
  }

  interface Presenter : BasePresenter {
    fun onSpecialContentClick()
    fun onLoadMore()
    fun onPullToRefresh()
    fun onSpecialContentSelect()
    fun onSearchContent()
    fun loadGroupInfo()
    fun loadLayerInfoExt(gInfo: List<GroupInfo>)
    fun destroy()
  }
}
