/*
 * Splits the map type screen into two roles: MapTypeAction receives lifecycle and card-click
 * events, and MapTypeView is what the presenter calls back to render.
 */
package th.co.midetec.nostramap.mapType

interface MapTypeContract {
    interface MapTypeView {
        fun initToolbar()
        fun getStringResource(res: Int): String

        fun selectStreet()
        fun selectImagery()

        fun setImgImagery(url: String)
        fun setNameImagery(name: String)
        fun setImgStreet(url: String)
        fun setNameStreet(name: String)

    }

    interface MapTypeAction {
        fun viewCreate()

        fun btnStreetClick()
        fun btnImageryClick()
    }
}
