/*
 * Contract for a layer loader; loadLayer takes no arguments and returns nothing.
 */
package th.co.midetec.nostramap.specialContent.layer

interface LayerSource {

    fun loadLayer()
}
