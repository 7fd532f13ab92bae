/*
 * Draws its own background from BackgroundCorner attributes: a fill color, a stroke, and a
 * separate radius for each corner. These are combined into one GradientDrawable that becomes the
 * view's background. The drawable is built once, during construction.
 */
package th.co.midetec.nostramap.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import th.co.midetec.nostramap.R

class LayoutCorner : ConstraintLayout {
    constructor(context: Context) : super(context) {
        initInstanceWithAttr(context, null, 0, 0)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initInstanceWithAttr(context, attrs, 0, 0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initInstanceWithAttr(context, attrs, defStyleAttr, 0)
    }
    private fun initInstanceWithAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val attrsArray = context.theme.obtainStyledAttributes(attrs, R.styleable.BackgroundCorner, defStyleAttr, defStyleRes)

        try {
            // Both colors fall back to white and every size falls back to 0 px. With no
            // attributes, the view gets a plain white rectangle with square corners and a stroke
            // width of 0.
            val strokeColor = attrsArray.getColor(3, resources.getColor(R.color.white,null))
            val strokeWidth = attrsArray.getDimensionPixelSize(4, 0)
            val backgroundColor = attrsArray.getColor(2, resources.getColor(R.color.white,null))
            val topCornerLeft = attrsArray.getDimensionPixelSize(5, 0)
            val topCornerRight = attrsArray.getDimensionPixelSize(6, 0)
            val bottomCornerLeft = attrsArray.getDimensionPixelSize(0, 0)
            val bottomCornerRight = attrsArray.getDimensionPixelSize(1, 0)
            setupView(backgroundColor,topCornerLeft,topCornerRight,bottomCornerLeft, bottomCornerRight, strokeWidth,  strokeColor)
        } finally {
            attrsArray.recycle()
        }

    }

    private fun setupView(backgroundColor: Int, topCornerLeft: Int, topCornerRight: Int, bottomCornerLeft: Int, bottomCornerRight: Int, strokeWidth: Int, strokeColor: Int) {
        val shape = GradientDrawable()
        shape.setColor(backgroundColor)
        // GradientDrawable takes eight values, an x and y radius per corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Each corner here uses one size for both,
        // so topCornerLeft = 12 gives a circular 12 px arc at the top-left only.
        shape.cornerRadii = floatArrayOf(topCornerLeft.toFloat(),topCornerLeft.toFloat(),topCornerRight.toFloat(),topCornerRight.toFloat(),bottomCornerRight.toFloat(),bottomCornerRight.toFloat(),bottomCornerLeft.toFloat(),bottomCornerLeft.toFloat())
        shape.setStroke(strokeWidth, strokeColor)
        background = shape

    }


}
