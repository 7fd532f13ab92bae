/*
 * Handles renaming one favourite place: it registers itself with the view on construction, stores
 * a trimmed new name locally and through FavoriteUtils, then tells the view the edit is done.
 */
package th.co.midetec.nostramap.favourite.edit

import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class FavouriteEditPresenter(
    private val view : FavouritEditFragmentContract.View,
    private val myPlace : TempPlace,
    private val localRepo : LocalRepository,
    private val service : Services,
    private val favoriteUtils : FavoriteUtils,
    private val resources : AndroidResources

) : FavouritEditFragmentContract.Presenter{

    init {
        view.setPresenter(this)
    }

    override fun checkNewName(newName: String) {
        val editName = newName
        // The trimmed name is both checked and stored, so "  Home " is saved as "Home" and an
        // all-space name changes nothing.
        if (editName.trim().isNotEmpty()){
            localRepo.editPlaceName(editName.trim(),myPlace.id)
            favoriteUtils.updateName(myPlace.id)
            view.onNameEdited()
        }
    }

    override fun onCancelClicked() {
        view.popStack()
    }

    override fun start() {
        view.showMyPlace(myPlace)
        // Preloading happens only when online; showing the place never waits on the network.
        if (resources.isInternetConnect()){
            service.preLoad(null)
        }
    }

    override fun stop() {
        // do nothing
    }
}
