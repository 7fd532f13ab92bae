/*
 * Declares sync operations for favourite places and routes. Both pull methods take an optional
 * callback that receives the PulldataResponse, and disposeSync ends the sync work.
 */
package th.co.midetec.nostramap.favourite

import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.favourite.PulldataResponse
import th.co.midetec.nostramap.model.favourite.TempPlace

interface FavUtilsSource {
    fun pullData(onSuccess: ((PulldataResponse) -> Unit)? = null)
    fun pushData(myPlace: TempPlace)
    fun pushRouteData(myRoute: RouteData)
    fun updateName(id: String)
    fun deleteData(placeId: String)
    fun startPullData(onSuccess: ((PulldataResponse) -> Unit)? = null)
    fun disposeSync()
}
