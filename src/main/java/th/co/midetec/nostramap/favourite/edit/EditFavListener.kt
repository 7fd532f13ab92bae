/*
 * Host callbacks letting the edit screen close itself and refresh favourites.
 */
package th.co.midetec.nostramap.favourite.edit

interface EditFavListener {
    fun onCancelEditFav()
    fun reLoadFav()
}
