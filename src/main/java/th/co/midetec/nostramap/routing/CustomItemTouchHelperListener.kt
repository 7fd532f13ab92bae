/*
 * Declares callbacks for moving an item between positions and for dropping it.
 */
package th.co.midetec.nostramap.routing

interface CustomItemTouchHelperListener {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean;
    fun onDrop();
}
