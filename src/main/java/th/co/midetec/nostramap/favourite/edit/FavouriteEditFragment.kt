/*
 * Lets the user rename a saved place: it shows the place's name and address, sends a non-empty
 * typed name to its presenter, and hands closing and reloading to the host activity. The presenter
 * must be set through setPresenter before onStart, because start and both buttons go through it;
 * with none set, those calls do nothing. The host is kept as EditFavListener only when the
 * attached context implements it, so otherwise save and cancel results never leave the fragment.
 * The keyboard is shown on start and hidden on stop.
 */
package th.co.midetec.nostramap.favourite.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import java.util.Locale

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText

class FavouriteEditFragment : AbsBaseFragment(), FavouritEditFragmentContract.View {

    private var presenter: FavouritEditFragmentContract.Presenter? = null
    /**
     * Null when the hosting context is not an EditFavListener, and again after onDetach.
     */
    private var listener : EditFavListener? = null

    companion object {
        fun newInstance(): FavouriteEditFragment {
            return FavouriteEditFragment()
        }
    }

    override fun setPresenter(presenter: FavouritEditFragmentContract.Presenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favourite_edit, container, false)
    }

    /**
     * Runs after the view exists; each activity cast throws ClassCastException unless the host is
     * an AppCompatActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_editFav))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.edit_fm_title)

        requireView().findViewById<Toolbar>(R.id.toolbar_editFav).setPadding(0,64,0,24)

        requireView().findViewById<AppCompatButton>(R.id.btnSaveEditFav).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the raw text; only emptiness is checked here, and the presenter also
                // rejects whitespace-only names.
                checkNewName(requireView().findViewById<ClearableEditText>(R.id.edtFav).getText())
            }
        })

        requireView().findViewById<AppCompatButton>(R.id.btnCancelEditFav).setOnClickListener(object : android.view.View.OnClickListener{
            override fun onClick(v: android.view.View?) {
               presenter?.onCancelClicked()
            }
        })
    }

    /**
     * The address is rendered for the device's current language code, such as "en" or "th".
     */
    override fun showMyPlace(myPlace: TempPlace) {
        val lng = Locale.getDefault().language
        requireView().findViewById<ClearableEditText>(R.id.edtFav).setText(myPlace.name)
        requireView().findViewById<TextView>(R.id.tvEditFavAddress).text = myPlace.toAddress(lng)
        // Enables the soft keyboard on the inner edit text of the clearable field before it takes
        // focus.
        requireView().findViewById<ClearableEditText>(R.id.edtFav).findViewById<EditText>(R.id.edt_custom_view).showSoftInputOnFocus = true
        requireView().findViewById<ClearableEditText>(R.id.edtFav).requestFocus()
    }

    /**
     * An empty string stops here; a value like "  " still reaches the presenter, which trims it
     * and ignores it.
     */
    private fun checkNewName(newName : String){
        if (newName.isNotEmpty()){
            presenter?.checkNewName(newName)
        }
    }

    override fun popStack() {
        listener?.onCancelEditFav()
    }

    override fun onStart() {
        // The presenter's start calls showMyPlace, which uses requireView, so this relies on the
        // view having been created before onStart.
        presenter?.start()
        showSoftKyeBoard()
        super.onStart()
    }
    override fun onStop() {
        presenter?.stop()
        hideSoftKeyboard()
        super.onStop()
    }

    private fun hideSoftKeyboard() {
        // Skipped once detached, since requireContext would throw without a context.
        if (context != null) {
            val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            if (inputMethodManager.isActive) {
                inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
            }
        }
    }

    private fun showSoftKyeBoard() {
        val inputMethodService = requireContext().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the current state, so if the keyboard is already showing this call
        // can hide it.
        inputMethodService.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditFavListener) {
            listener = context
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Reload first so the host's list shows the new name, then close the screen.
     */
    override fun onNameEdited() {
       listener?.reLoadFav()
       listener?.onCancelEditFav()
    }


}
