/*
 * Declares one callback, onListClick, that receives an Int item value.
 */
package th.co.midetec.nostramap.view.dialog

interface DialogListListener {
    fun onListClick(item: Int)
}
