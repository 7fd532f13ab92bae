/*
 * MVP contract for the mark-on-map screen. The presenter receives OK and back clicks and answers
 * by telling the view which point to set or where to return.
 */
package th.co.midetec.nostramap.map.mapFragment.markonmap

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView

interface MarkOnMapContract {
    interface View : BaseView<Presenter>{
        fun setHomeByPoint()
        fun setWorkByPoint()
        fun setStartByPoint()
        fun setDestinationByPoint()
        fun backToFav()
        fun backToRoute()
    }
    interface Presenter : BasePresenter{
        fun onOkClicked()
        fun onBackClick()
    }
}
