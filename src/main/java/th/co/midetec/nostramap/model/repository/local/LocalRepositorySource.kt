/*
 * Declares the on-device store for saved places (TempPlace) and routes (RouteData): query, insert,
 * rename, fetch by id or name, and delete. Changes are pushed through RxJava streams: changed
 * places, deleted place keys, and a PublishSubject<Unit> that only signals that routes changed.
 * getAllRoute hands its results to a callback instead of returning them.
 */
package th.co.midetec.nostramap.model.repository.local

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.favourite.TempPlace

interface LocalRepositorySource {
    fun query(type: String): List<TempPlace>
    fun deletePoi(primaryKey: String)
    fun deleteAllPoi()
    fun insert(myPlace: TempPlace)
    fun checkMaxPoi(): Int
    fun checkLastPoint(): Int
    fun getPoi(id: String): TempPlace
    fun getPoiByName(name: String): List<TempPlace>
    fun editPlaceName(newName: String, id: String)
    fun getDataChange(): Observable<TempPlace>
    fun getDataDeleted(): Observable<String>
    fun insertRoute(data: RouteData)
    fun getRoute(id: String): RouteData?
    fun getRouteByName(name: String): ArrayList<RouteData>
    fun updateRoute(data: RouteData)
    fun deleteRoute(id: String)
    fun deleteAllRoute()

    fun getAllRoute(onSuccess: (List<RouteData>) -> Unit)
    fun getRouteDataChange(): PublishSubject<Unit>

}
