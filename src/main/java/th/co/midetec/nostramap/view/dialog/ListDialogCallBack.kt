/*
 * Lets the list adapter tell its dialog that an item was clicked.
 */
package th.co.midetec.nostramap.view.dialog

interface ListDialogCallBack {
    fun onListItemClick()
}
