package th.co.midetec.nostramap.map.mapFragment

import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.esri.arcgisruntime.mapping.view.MapView
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.model.extraContent.ExtraContent
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx

class MapFragment : th.co.midetec.nostramap.base.AbsBaseFragment(),
    MapFragmentContract.MapView
    , View.OnClickListener
    , IndoorListener
    , BottomSheetEx.BottomSheetListener {

    var currentAngle: Float = 0f
    lateinit var mBottomSheet: BottomSheetEx
    var presenter: MapFragmentContract.MapPresenter? = null
    lateinit var tmpBottomSheet: BottomSheetEx
    var tmpFeed: FeedPoi? = null
    var turnAngle: Float = 0f

    override fun setExtraContent(extraContent: ExtraContent) {
        mBottomSheet.setExtraContent(extraContent)
    }

    override fun showLocationAlert(it: ResolvableApiException?) {
        // Request code 1 identifies the result for the location settings prompt. A null exception
        // shows nothing.
        it?.startResolutionForResult(activity, 1)
    }

    override fun isHasSearch(): Boolean {
        // Reads the text shown in the search bar, so a blank bar counts as no search.
        return requireView().findViewById<TextView>(R.id.search_tv).text.isNotEmpty()
    }

    override fun checkDoubleBackPress() {
        // Each back press undoes one level: an expanded sheet collapses, a collapsed sheet hides,
        // hidden panels come back, and only then does the presenter decide whether to close.
        when {
            mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_EXPANDED -> mBottomSheet.setSheetState(
                BottomSheetBehavior.STATE_COLLAPSED
            )
            mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_COLLAPSED -> {
                mBottomSheet.setSheetState(BottomSheetBehavior.STATE_HIDDEN)
                // Same offsets as setDefaultWaterMark, so the watermark returns to its default
                // place once the sheet is gone.
                moveWatermark(8, 0, 0, 0)
                clearPinGraphic()
            }
            requireView().findViewById<ConstraintLayout>(R.id.map_search_panel)?.visibility == View.GONE -> showButton()
            else -> presenter?.isCloseable()
        }
    }

    override fun showSnackBar() {
        val v = requireView().findViewById<View>(R.id.coordinate_mapFm) as CoordinatorLayout
        TSnackBar(requireContext()).getTopSnackBar(v, "", "No Internet Connection", 0)
            .show()
    }

    override fun closeApp() {
        activity?.finish()
    }

    override fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    override fun setSearchBackIcon() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.ic_back)
        // The tag records what the home button does next. BACK_TO_SEARCH_PAGE pairs with the back
        // icon.
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.BACK_TO_SEARCH_PAGE.toString()
    }

    override fun setSearchBarText(edt: String) {
        requireView().findViewById<TextView>(R.id.search_tv)?.text = edt
        // Empty text restores the home icon and hides the delete button. Any other text shows the
        // delete button and the back icon.
        if (edt.isEmpty()) setDefaultMenu()
        else {
            val v = requireView().findViewById<ImageButton>(R.id.btn_delete_search)
            v.visibleView()
            setSearchBackIcon()
        }
    }

    internal fun showSearch() {
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibleView()
    }

    internal fun hideButton() {
        // If the compass is already showing, its angle is not updated and the panels fade out.
        if(requireView().findViewById<ConstraintLayout>(R.id.card_compass).visibility==View.VISIBLE){

        }else{
            val mapRotation = requireView().findViewById<MapView>(R.id.mMap_view).mapRotation.toFloat()
            // Map rotation is in degrees 0..360 and the compass turns the opposite way along the
            // shorter arc: 30 gives -30, 300 gives 60.
            turnAngle = (if (mapRotation < 180) mapRotation * -1.0f else 360.0f - mapRotation)
            rotateCompassBtn(currentAngle, turnAngle)
            // Kept as the start angle for the next rotation, so the compass animates from where it
            // last stopped.
            currentAngle = turnAngle
            // The compass appears only when the map is at least 6 degrees off north either way and
            // the map view is tagged "TAG_DEFAULT". Returning here skips the fade-out, so the
            // panels stay visible.
            if ( ((mapRotation.toInt()) in 6..354 && requireView().findViewById<MapView>(R.id.mMap_view).tag == "TAG_DEFAULT"))  {
                requireView().findViewById<ConstraintLayout>(R.id.card_compass).visibleView()
                return
            }
        }
        fadeOutButtonToBottom()
    }

    private fun fadeOutButtonToBottom() {
        val animBottom = AnimationUtils.loadAnimation(context, R.anim.fade_out_to_bottom)
        val animTop = AnimationUtils.loadAnimation(context, R.anim.fade_out_to_top)
        requireView().findViewById<View>(R.id.button_panel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility = View.GONE
        requireView().findViewById<View>(R.id.button_panel).startAnimation(animBottom)
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).startAnimation(animTop)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
            .startAnimation(animBottom)
    }

    internal fun showButton() {
        setDefaultMapMenu()

        requireView().findViewById<View>(R.id.button_panel).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility = View.VISIBLE
        // The fade-in runs only when the search panel was hidden, so repeated calls do not replay
        // it. The button panel and menu are made visible either way.
        if (requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility != View.VISIBLE) {
            val animBottom = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_bottom)
            val animTop = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_top)
            requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
                .startAnimation(animBottom)
            requireView().findViewById<View>(R.id.button_panel).startAnimation(animBottom)
            requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibleView()
            requireView().findViewById<ConstraintLayout>(R.id.map_search_panel)
                .startAnimation(animTop)
        }
    }

    internal fun setDefaultMapMenu() {
        requireView().findViewById<ImageButton>(R.id.imb_layer_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_traffic_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_fevourite_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_routing_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_map_menu)?.
            rotation = 0F
        // Marks the menu as collapsed. The arrow rotation and hidden sub-buttons above match this
        // state.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)?.tag =
            "MENU_COLLAPSE"
        if (requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu) != null) {
            val layoutParams: ViewGroup.LayoutParams? =
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)!!.layoutParams
            // The collapsed menu is 56dp wide, converted to pixels for the current density, e.g.
            // 112 px at density 2.0.
            val width56 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56F, resources.displayMetrics)
            layoutParams?.width = width56.toInt()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
                ?.layoutParams = layoutParams
        }
        with(requireView().findViewById<ImageButton>(R.id.imb_map_menu)) {
            this.isClickable = true
        }
        setDefaultWaterMark()
    }

    override fun showSearchBarButton() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.icon_nav_home)
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.OPEN_NAV_DRAW_MENU.toString()
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibleView()
    }

    private fun hideSearchBarButton() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.icon_nav_home)
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.OPEN_NAV_DRAW_MENU.toString()
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.btn_delete_search).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).goneView()
    }
    private fun setDefaultMenu() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.icon_nav_home)
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.OPEN_NAV_DRAW_MENU.toString()
        requireView().findViewById<ImageButton>(R.id.btn_delete_search).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibleView()
    }

    private fun hideSearchBarToRout() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.BACK_TO_SEARCH_PAGE.toString()
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).goneView()
    }

    private fun setDefaultWaterMark() {
        moveWatermark(8, 0, 0, 0)
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
        // This check only logs. Nothing else depends on it.
        if (requireView().findViewById<MapView>(R.id.mMap_view).map == null)
            Log.i("map", "isNull")
        else
            Log.i("map", "isNotNull")
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mMap_view).resume()
        // Location display starts only if it is not running, so resuming does not restart it.
        if (!requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.isStarted) {
            requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.startAsync()
        }
        onDbChange()
        setDefaultText()
        checkShowNewLayer()
        // A sheet saved in tmpBottomSheet takes over as the current one. Without either one set
        // first, mBottomSheet throws when accessed.
        if (this::tmpBottomSheet.isInitialized) {
            mBottomSheet = tmpBottomSheet
        }
        mBottomSheet.updateBottomSheet()
        // A pending feed item is shown again in the collapsed sheet after resume.
        if (tmpFeed != null) {
            mBottomSheet.setFeedItem(tmpFeed!!, BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

}
