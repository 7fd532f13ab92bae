package th.co.midetec.nostramap.map.mapFragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.TextSymbol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx

class MapFragment : AbsBaseFragment(), MapFragmentContract.MapView, View.OnClickListener,
    IndoorListener, BottomSheetEx.BottomSheetListener {

    var presenter: MapFragmentContract.MapPresenter? = null
    private lateinit var mTextGraphicOverlay: GraphicsOverlay

    override fun showCalloutWithLocationCoordinates(location: Point, totalLength: Double, totalTime: Double) {
        // The overlay is cleared first, so only one callout is ever shown.
        mTextGraphicOverlay.graphics.apply {
            if (this != null) {
                clear()
                val textSymbol = TextSymbol().apply {
                    size = 12f
                    backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_00000029)
                    horizontalAlignment = TextSymbol.HorizontalAlignment.CENTER
                    verticalAlignment = TextSymbol.VerticalAlignment.BOTTOM
                }
                // totalTime is read as minutes and shown as h:mm. For example, 135 gives "2:15"
                // and 65 gives "1:05". Minutes under 10 get a leading zero.
                val hr = (totalTime / 60).toInt()
                val min = (totalTime % 60).toInt()
                val subDisText = "$hr:${if (min < 10) "0$min" else min}"
                // The format is chosen by length and whole hours. A length of 1000 or more is
                // passed divided by 1000, and a smaller length is passed as is.
                val formatText = if (totalLength >= 1000 && hr >= 1) {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_hr_km)
                    String.format(strFormatHR, subDisText, totalLength / 1000)
                } else if ((totalLength < 1000) && (hr > 1)) {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_hr_m)
                    String.format(strFormatHR, subDisText, totalLength)
                } else if ((totalLength >= 1000) && (hr < 1)) {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_m_km)
                    String.format(strFormatHR, subDisText, totalLength / 1000)
                } else if (totalLength >= 0) {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_m)
                    String.format(strFormatHR, subDisText)
                } else {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_m_m)
                    String.format(strFormatHR, subDisText, totalLength)
                }
                textSymbol.text = formatText
                val graphic = Graphic(location, textSymbol)
                mTextGraphicOverlay.graphics.add(graphic)
            }
        }

    }

    fun expandMenu() {
        // The view tag holds the menu state, and each call toggles it. A tag other than the two
        // handled values does nothing.
        when (requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).tag) {
            "MENU_COLLAPSE" -> {
                startAnimExpand()
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).tag =
                    "MENU_EXPANDED"
                presenter?.onMenuExpand()
                if (presenter?.hasNewLayer()!!) {
                    // Both branches hide the new-layer menu entry. The new-layer panel is shown
                    // only when a new layer exists.
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                        .goneView()
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_layout)
                        .visibleView()
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                        .goneView()
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_layout)
                        .goneView()
                }
                // Button icons are refreshed on every expand, because layer or traffic state may
                // have changed while the menu was collapsed.
                setViewForShowLayerButton()
                setViewForShowTrafficButton()
            }
            "MENU_EXPANDED" -> {
                startAnimCollapse()
                // The buttons are hidden at once on collapse instead of waiting for the width
                // animation.
                requireView().findViewById<ImageButton>(R.id.imb_layer_menu).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.imb_fevourite_menu).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.imb_routing_menu).visibility =
                    View.GONE

                // The menu icon spins back from 1350° (3.75 turns) to 0° in 300 ms, ending
                // upright.
                val objectAnimator = ObjectAnimator.ofFloat(
                    requireView().findViewById<ImageButton>(R.id.imb_map_menu),
                    "rotation",
                    1350f,
                    0f
                )
                objectAnimator.duration = 300
                objectAnimator.start()
                if (presenter?.hasNewLayer()!!) {
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_layout)
                        .goneView()
                    // This waits 500 ms, then touches views on the main thread.
                    GlobalScope.launch {
                        delay(500)
                        withContext(Dispatchers.Main) {
                            // The new-layer state is checked again after the delay because it may
                            // have changed meanwhile.
                            if (presenter?.hasNewLayer() == true) {
                                requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                                    .visibleView()
                                val slideAction =
                                    AnimationUtils.loadAnimation(context, R.anim.map_menu_expand)
                                requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                                    .startAnimation(slideAction)
                            }
                        }
                    }
                }
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
                    .invalidate()
                // The tag flips only after the collapse work has started, so the next call
                // expands.
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).tag =
                    "MENU_COLLAPSE"

            }
        }
    }

    /**
     * When traffic is on, the button gets the selected icon on a rounded white background.
     * Otherwise it gets the plain icon on a transparent background.
     */
    private fun setViewForShowTrafficButton() {
        if (presenter?.isOpenTraffic() == true) {
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_traffic_selected
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_white_rounded_25
                )
        } else {
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_traffic
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).setBackgroundColor(
                ContextCompat.getColor(requireContext(), android.R.color.transparent)
            )
        }

    }

    /**
     * This mirrors the traffic button, keyed on whether a layer is open.
     */
    private fun setViewForShowLayerButton() {
        if (presenter?.hasOpenLayer() == true) {
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_speciallayer_selected
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_white_rounded_25
                )
        } else {
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_speciallayer
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu).setBackgroundColor(
                ContextCompat.getColor(requireContext(), android.R.color.transparent)
            )
        }

    }

    private fun startAnimExpand() {
        // Target menu width: the screen width less 10%
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Integer division drops the remainder before taking 10%. For example, 1085 px gives
        // 1085/100 = 10, so percent10 = 100 and width = 985.
        val percent10 = (displayMetrics.widthPixels / 100) * 10
        val width = displayMetrics.widthPixels - percent10


        // Set up the animation
        val expandAnimation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val params =
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams
                // Early frames below 56 px leave the menu's current width alone, so it does not
                // shrink before growing.
                if (width * interpolatedTime > 56) {
                    params.width = (width * interpolatedTime).toInt()
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams =
                        params
                }
                // The menu buttons are shown only once the animated width passes 100 px, so they
                // are not drawn inside a menu too narrow to hold them.
                if (width * interpolatedTime > 100) {
                    requireView().findViewById<ImageButton>(R.id.imb_layer_menu).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.imb_fevourite_menu).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.imb_routing_menu).visibility =
                        View.VISIBLE
                }
            }
        }
        expandAnimation.duration = 500L
        expandAnimation.setAnimationListener(expandMenuListener)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
            .startAnimation(expandAnimation)

        val layoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).layoutParams as CoordinatorLayout.LayoutParams

        // The bottom margin of constraint_dodge_bs animates from its current value toward
        // pixelToDp(70). It runs over the same 500 ms as the menu width, so both move together.
        val valueAnimator = ValueAnimator.ofInt(
            layoutParams.bottomMargin,
            AndroidResources(requireContext()).pixelToDp(70)
        )

        valueAnimator.addUpdateListener { animation ->
            layoutParams.bottomMargin = animation.animatedValue as Int
            // 이 줄은 뷰 레이아웃을 명시적으로 다시 측정하고 다시 배치하는데 사용됩니다.
            requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).requestLayout()
        }
        valueAnimator.duration = 500L
        valueAnimator.start()
    }

}
