/*
 * Callbacks that search lists send to their host: tags and keywords added to the search field,
 * taps on recent, result and favourite items, and requests to show more results or plot them on
 * the map.
 */
package th.co.midetec.nostramap.search

import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.favourite.TempPlace

interface SearchListener {
    fun addTagToEdt(action: String, value: String)
    fun addKeyword(keyword: String)
    fun onRecentTagClick(catSearch: CatSearch)
    fun onRecentItemItemClick()
    fun onViewMoreSearch()
    fun onSearchResultClick(poiList: List<IdenResult>, pos: Int)
    fun showSearchResultOnMap(resultList: List<IdenResult>)
    fun onFavItemClick(tempPlace: TempPlace)
}
