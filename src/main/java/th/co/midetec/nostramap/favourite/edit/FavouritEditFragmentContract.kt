/*
 * Pairs the edit-favourite view and presenter: the presenter pushes the place to display, and the
 * view reports save and cancel back through these calls.
 */
package th.co.midetec.nostramap.favourite.edit

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.model.favourite.TempPlace

interface FavouritEditFragmentContract {
    interface View : BaseView<Presenter> {
        fun showMyPlace(myPlace : TempPlace)
        fun onNameEdited()
        fun popStack()
    }

    interface Presenter : BasePresenter {
        fun checkNewName(newName : String)
        fun onCancelClicked()
    }
}
