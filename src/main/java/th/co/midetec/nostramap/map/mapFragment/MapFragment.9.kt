package th.co.midetec.nostramap.map.mapFragment

import android.animation.ValueAnimator
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.model.PanData
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx

class MapFragment : AbsBaseFragment(),
    MapFragmentContract.MapView, View.OnClickListener, IndoorListener,
    BottomSheetEx.BottomSheetListener {
    override lateinit var layerGraphicOverlay: GraphicsOverlay
    override lateinit var viewOnMapGraphicOverlay: GraphicsOverlay
    /**
     * Snapshot of the view-on-map graphics that clearRoute puts back after a route is cleared.
     */
    private val tmpViewOnMapGraphicOverlay = arrayListOf<Graphic>()
    override lateinit var mRouteGraphicOverlay2: GraphicsOverlay
    override lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    override lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    override lateinit var mSelectPointGraphicOverlay: GraphicsOverlay
    private lateinit var mRoutePinGraphicOverlay: GraphicsOverlay
    private lateinit var mRouteGraphicOverlay: GraphicsOverlay
    private lateinit var mTextGraphicOverlay: GraphicsOverlay
    private var tmpViewPointBeforeRoute: Viewpoint? = null
    private var tmpYellowPin: Graphic? = null
    private var tmpSearch = ""

    private fun startAnimCollapse() {
        val dm: DisplayMetrics? =
            context?.resources?.displayMetrics

        // 56dp in pixels for this screen; at density 3.0 this is 168px.
        val dp56: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            56f,
            dm
        )
        val anim: Animation = object :
            Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                val layoutParams =
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams
                layoutParams.width =
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).width -
                            (dp56 * interpolatedTime).toInt()

                // Each frame subtracts from the current width, not the starting one, and the new
                // width is applied only while it stays above 56dp, so the menu never drops below
                // that size mid-animation.
                if (layoutParams.width > dp56) {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams =
                        layoutParams
                }
                // The last frame sets the width to exactly 56dp, whatever width the earlier frames
                // reached.
                if (interpolatedTime == 1f) {
                    layoutParams.width = dp56.toInt()
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams =
                        layoutParams
                }
            }
        }
        anim.duration = 300
        anim.setAnimationListener(collapseAnimListeenr)

        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).startAnimation(anim)

        val params =
            requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).layoutParams as CoordinatorLayout.LayoutParams

        // Runs alongside the width animation with the same 300 ms, moving the bottom margin from
        // its current value down to 0.
        val valueAnimator =
            ValueAnimator.ofInt(params.bottomMargin, 0)
        valueAnimator.addUpdateListener(object :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                params.bottomMargin =
                    animation.animatedValue as Int
                // Changing the params object alone does not move the view, so the layout is
                // requested on every update.
                requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).requestLayout()
            }
        })
        valueAnimator.duration = 300
        valueAnimator.start()
    }

    //route pan to stop
    override fun panToStop(panData: PanData) {
        // The insets are set before the viewpoint so the extent fits the part of the map the
        // panels leave uncovered; 50.0 is the padding around it.
        requireView().findViewById<MapView>(R.id.mMap_view).setViewInsets(
            panData.left,
            panData.top,
            panData.right,
            panData.bottom
        )
        requireView().findViewById<MapView>(R.id.mMap_view)
            ?.setViewpointGeometryAsync(panData.points.extent, 50.0)
    }

    override fun resetMapInset() = requireView().findViewById<MapView>(R.id.mMap_view).setViewInsets(0.0, 0.0, 0.0, 0.0)


    override fun drawRoutePin(stopLocation: ArrayList<Point>, icon: ArrayList<Int>) {
        mRoutePinGraphicOverlay.graphics?.clear()

        val pin =
            SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                ContextCompat.getColor(requireContext(), R.color.purple),
                15f
            )

        // apply an outline to make symbol stand out
        pin.outline = SimpleLineSymbol(
            SimpleLineSymbol.Style.SOLID,
            ContextCompat.getColor(requireContext(), R.color.darkPurple),
            2f
        )

        // A stop at exactly (0, 0) counts as not yet chosen.
        var haveEmptyPoint = false
        stopLocation.map { if (it.x == 0.0 && it.y == 0.0) haveEmptyPoint = true }

        stopLocation.forEachIndexed { index, point ->

            val wgs84Point =
                Point(point.x, point.y, SpatialReferences.getWgs84())
            // The first stop gets the purple circle only when every stop has a location; points
            // with x or y at or below zero are never drawn.
            if (index == 0 && point.x > 0.0 && point.y > 0.0 && !haveEmptyPoint) {
                val pinGraphic = Graphic(wgs84Point, pin)
                mRoutePinGraphicOverlay.graphics.add(pinGraphic)
            }

            // icon must have an entry for every index in stopLocation. get() blocks until the
            // picture symbol is built.
            if (index > 0 && point.x > 0.0 && point.y > 0.0) {
                val pictureMarkerSymbol = PictureMarkerSymbol.createAsync(
                    ContextCompat.getDrawable(requireContext().applicationContext, icon[index]) as BitmapDrawable
                ).get()

                val graphic = Graphic(wgs84Point, pictureMarkerSymbol)
                mRoutePinGraphicOverlay.graphics.add(graphic)
                // With an unset stop, every drawn stop zooms the map in turn, so the last drawn
                // stop decides the final view.
                if (haveEmptyPoint) {
                    zoomInCallOut(
                        wgs84Point,
                        2256.994353
                    )
                }
            } else if (index == 0 && point.x > 0.0 && point.y > 0.0 && haveEmptyPoint) {
                val pictureMarkerSymbol = PictureMarkerSymbol.createAsync(
                    ContextCompat.getDrawable(requireContext().applicationContext, icon[index]) as BitmapDrawable
                ).get()

                val graphic = Graphic(wgs84Point, pictureMarkerSymbol)
                mRoutePinGraphicOverlay.graphics.add(graphic)
                if (haveEmptyPoint) {
                    zoomInCallOut(
                        wgs84Point,
                        2256.994353
                    )
                }
            }
        }
    }

    /**
     * Unlike clearRoute, this hides the menu button, brings back the button panel and does not
     * restore the saved search graphics.
     */
    override fun clearRouteResult() {
        mRouteGraphicOverlay.graphics?.clear()
        mRouteGraphicOverlay2.graphics?.clear()
        mRoutePinGraphicOverlay.graphics?.clear()
        mDirectionsGraphicOverlay.graphics?.clear()
        mSelectPointGraphicOverlay.graphics?.clear()
        mTextGraphicOverlay.graphics.clear()
        hideMenuBtn()

        val anim = AnimationUtils.loadAnimation(
            context,
            R.anim.fade_in_from_bottom
        )

        requireView().findViewById<View>(R.id.button_panel).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.button_panel).startAnimation(anim)
    }


    override fun clearRoute() {
        mRouteGraphicOverlay.graphics?.clear()
        mRouteGraphicOverlay2.graphics?.clear()
        mRoutePinGraphicOverlay.graphics?.clear()
        mDirectionsGraphicOverlay.graphics?.clear()
        mSelectPointGraphicOverlay.graphics?.clear()
        mTextGraphicOverlay.graphics.clear()
        viewOnMapGraphicOverlay.isVisible = true
        layerGraphicOverlay.isVisible = true

        showButton()

        // Search state is restored only when a snapshot exists; clearTmpViewOnMap empties it so
        // this step is skipped.
        if (tmpViewOnMapGraphicOverlay.isNotEmpty()) {
            viewOnMapGraphicOverlay.graphics.clear()
            viewOnMapGraphicOverlay.isVisible = true
            viewOnMapGraphicOverlay.graphics.addAll(tmpViewOnMapGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).tag = "TAG_SEARCH"

            if (tmpSearch.isNotEmpty())
                requireView().findViewById<TextView>(R.id.search_tv)?.text = tmpSearch
            // Cleared after use so the saved search text is restored at most once.
            tmpSearch = ""

            showBottomSheetMap()
            pinOnTouchGraphicOverlay.isVisible = true

            tmpYellowPin?.let {
                pinOnTouchGraphicOverlay.graphics.clear()
                pinOnTouchGraphicOverlay.graphics.add(it)
            }


            tmpViewPointBeforeRoute?.let {
                requireView().findViewById<MapView>(R.id.mMap_view).setViewpoint(it)
            }
        }
    }

    override fun clearTmpViewOnMap() {
        tmpViewOnMapGraphicOverlay.clear()
    }



}
