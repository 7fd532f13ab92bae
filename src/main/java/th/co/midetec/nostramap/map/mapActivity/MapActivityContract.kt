/*
 * Pairs the map screen's view and presenter: the presenter loads layer configuration, then calls
 * startLoadMap on the view to begin the map.
 */
package th.co.midetec.nostramap.map.mapActivity

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView

interface MapActivityContract {
    interface View : BaseView<Presenter> {
        fun startLoadMap()
    }

    interface Presenter :BasePresenter {
        fun loadLayerConfig()
    }
}
