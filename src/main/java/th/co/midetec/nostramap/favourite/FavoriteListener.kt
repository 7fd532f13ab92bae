/*
 * Declares callbacks for place clicks, search navigation by SearchType, renaming a place and
 * reloading map POIs.
 */
package th.co.midetec.nostramap.favourite

import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.search.SearchType

interface FavoriteListener {
    fun onPlaceClickListener(myPlace: TempPlace)
    fun navSearchFav(faV_WORK: SearchType)
    fun navEditPlaceName(myPlace: TempPlace)
    fun reLoadMapPoi()
}
