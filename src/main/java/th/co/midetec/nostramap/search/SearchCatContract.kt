/*
 * Declares the view and presenter contract for category search. The view displays CatGroup lists
 * and receives a concrete SearchCatPresenter. The presenter takes a MapListener and handles group
 * expansion, group clicks and child clicks passed on from the expandable list.
 */
package th.co.midetec.nostramap.search

import android.widget.ExpandableListView

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.extension.AnimatedExpandableListView
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.repository.CatGroup

interface SearchCatContract {
    interface View {
        fun showCatList(catList: ArrayList<CatGroup>)
        fun setPresenter(searchCatPresenter: SearchCatPresenter)
    }

    interface Presenter : BasePresenter {
        fun setListener(listener: MapListener)
        fun onGroupExpand(groupPosition: Int)
        fun onChildClick(parent: ExpandableListView, v: android.view.View, groupPosition: Int, childPosition: Int, id: Long)
        fun onGroupClick(parent: AnimatedExpandableListView?, v: android.view.View?, groupPosition: Int, id: Long)
    }
}
