/*
 * Relays lists of LayerInfo through one process-wide PublishSubject. setList pushes a list to
 * every current observer of observLayer, and late subscribers never see earlier lists.
 */
package th.co.midetec.nostramap.model.repository.remote

import io.reactivex.subjects.PublishSubject
import th.co.midetec.nostramap.favourite.edit.LayerInfo

class PoiByExtentRepository {

    companion object {
        private val publisher = PublishSubject.create<ArrayList<LayerInfo>>()

        fun observLayer() = publisher

        fun setList(list: ArrayList<LayerInfo>) = publisher.onNext(list)
    }

}
