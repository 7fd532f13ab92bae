/*
 * Gives a view a rounded-rectangle outline from its background's bounds, with the top edge raised
 * by the shadow elevation, so the outline reaches above the view's top instead of starting below
 * it. Radius and elevation are read as pixel dimensions from the view's resources.
 */
package th.co.midetec.nostramap.customview

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.DimenRes

class LastShadowOutlineProvider(
    @DimenRes private val radiusRes: Int,
    @DimenRes private val shadowElevationRes: Int,
) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        val rounderRect = view?.background?.copyBounds() ?: Rect()
        val left: Int = rounderRect.left
        val right: Int = left + rounderRect.width()
        val bottom: Int = rounderRect.bottom
        val top: Int = rounderRect.top
        val radius: Float = (view?.context?.resources?.getDimensionPixelSize(radiusRes) ?: 0).toFloat()
        val shadowElevation: Int = view?.context?.resources?.getDimensionPixelSize(shadowElevationRes) ?: 0
        // For example, background bounds from 0 to 100 with an 8 px elevation give an outline from
        // -8 to 100.
        outline?.setRoundRect(
            /*left = */left,
            /*top = */top - shadowElevation,
            /*right =*/ right,
            /*bottom = */bottom,
            /*radius = */radius
        )
    }
}
