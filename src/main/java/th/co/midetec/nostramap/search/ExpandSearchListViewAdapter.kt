/*
 * Turns a list of CatGroup entries into the rows of an animated expandable category list. Each
 * group row shows the parent category's Thai name with its icon, and shows a down arrow only when
 * the group has children. An expanded group shows an "all category" row first, then one row per
 * child category. getRealChildView reuses a recycled view only when its layout matches the row
 * kind, which it tells apart by whether tv_cat_child is present. getChild and getChildId carry no
 * data, so callers must work from group and child positions.
 */
package th.co.midetec.nostramap.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.AnimatedExpandableListView
import th.co.midetec.nostramap.model.repository.CatGroup
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class ExpandSearchListViewAdapter(private val context: Context, private val mLastCatList: ArrayList<CatGroup>) : AnimatedExpandableListView.AnimatedExpandableListAdapter() {
    var expandPosition = 0

    override fun getRealChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View? {
        var _convertView = convertView
        // Row 0 needs the search_item_all_category layout, so a recycled view that contains
        // tv_cat_child is a child layout and is replaced.
        if (childPosition == 0) {
            if (_convertView == null || _convertView.findViewById<TextView>(R.id.tv_cat_child) != null) {
                _convertView = LayoutInflater.from(context).inflate(R.layout.search_item_all_category, parent, false)
            }
            _convertView?.setBackground(ContextCompat.getDrawable(context, R.drawable.style_listview_first_child_touch))
        } else {
            // Rows after the first need searchcat_child_item, so a recycled view without
            // tv_cat_child (an "all category" row) is replaced.
            if (_convertView == null || _convertView.findViewById<TextView>(R.id.tv_cat_child) == null) {
                _convertView = LayoutInflater.from(context).inflate(R.layout.searchcat_child_item, parent, false)
            }
            _convertView?.findViewById<TextView>(R.id.tv_cat_child)?.setBackground(ContextCompat.getDrawable(context, R.drawable.style_listview_first_child_touch))
            _convertView?.findViewById<TextView>(R.id.tv_cat_child)?.let {
                // The first child row is the "all category" item, so children are shifted by one
                val catImg = mLastCatList[groupPosition].catChild?.get(childPosition - 1)
                // For example, a group with 3 children has rows 0 to 3, and row 3 reads catChild
                // index 2.
                it.text = catImg!!.catname_th
            }
        }
        return _convertView
    }

    override fun getRealChildrenCount(groupPosition: Int): Int {
        // An empty child list gives 0, so no "all category" row appears. Otherwise 3 children give
        // 4 rows, the extra one being row 0.
        return if (mLastCatList[groupPosition].catChild?.size==0) {
            0
        } else {
            mLastCatList[groupPosition].catChild?.size!! + 1
        }
    }

    /**
     * Returns the position itself, not the CatGroup at that position.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return groupPosition
    }

    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View? {
        // convertView is ignored, so a new group view is inflated on every call.
        val _convertView = LayoutInflater.from(context).inflate(R.layout.searchcat_group_item, parent, false)
        val catImg = AndroidResources(context).getCatIconDrawableByName(mLastCatList[groupPosition].parentCat.catimg)
        // An end drawable of 0 leaves the arrow slot empty for groups with no children.
        val resId = if (mLastCatList[groupPosition].catChild?.isNotEmpty()!!) R.drawable.ic_down_arrow else 0
        _convertView.findViewById<TextView>(R.id.tv_cat_group)?.setBackground(ContextCompat.getDrawable(context, R.drawable.style_listview_group_touch))
        _convertView.findViewById<TextView>(R.id.tv_cat_group)?.text = mLastCatList[groupPosition].parentCat.catname_th
        // The drawables fill the start, top, end and bottom slots in that order, so the icon sits
        // at the start and the arrow at the end.
        _convertView.findViewById<TextView>(R.id.tv_cat_group)?.setCompoundDrawablesRelativeWithIntrinsicBounds(catImg, 0, resId, 0)
        // This value is in pixels, not dp.
        _convertView.findViewById<TextView>(R.id.tv_cat_group)?.compoundDrawablePadding = 16

        return _convertView
    }

    override fun getGroupCount(): Int {
        return mLastCatList.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    /**
     * Every child reports id 0. Because hasStableIds is false, the list does not rely on these
     * ids.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
