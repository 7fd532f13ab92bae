/*
 * Expanding a group fades the whole list from 60% to full opacity over 300 ms, while collapsing
 * has no animation. The nested adapter base sends the list's child requests to its real methods,
 * so subclasses implement those instead.
 */
package th.co.midetec.nostramap.extension

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView

/**
 * An ExpandableListView whose groups open and close with their children fading in.
 */
class AnimatedExpandableListView(context: Context, attrs: AttributeSet?) : ExpandableListView(context, attrs) {

    fun expandGroupWithAnimation(groupPosition: Int): Boolean {
        // Clears the layout animation so that the relayout after expanding plays no other
        // animation alongside the fade.
        layoutAnimation = null
        val expanded = expandGroup(groupPosition)
        // The fade runs on the whole list view, not only on the new children.
        startAnimation(AlphaAnimation(0.6f, 1f).apply { duration = ANIMATION_DURATION })
        return expanded
    }

    fun collapseGroupWithAnimation(groupPosition: Int): Boolean = collapseGroup(groupPosition)

    /**
     * Adapters give their children through getRealChildView and getRealChildrenCount.
     */
    abstract class AnimatedExpandableListAdapter : BaseExpandableListAdapter() {
        abstract fun getRealChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View?

        abstract fun getRealChildrenCount(groupPosition: Int): Int

        final override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View? =
            getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent)

        final override fun getChildrenCount(groupPosition: Int): Int = getRealChildrenCount(groupPosition)
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
