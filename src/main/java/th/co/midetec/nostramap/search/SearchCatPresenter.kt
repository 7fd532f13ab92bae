/*
 * Loads the category groups from AndroidResources once, pushes them to the view, and turns clicks
 * in an expandable category list into searchByCat calls on the MapListener. Building it registers
 * it with the view straight away, so the view has a presenter before start runs. The listener has
 * to be set before clicks arrive, because clicks made while it is null are dropped.
 */
package th.co.midetec.nostramap.search

import android.view.View
import android.widget.ExpandableListView
import th.co.midetec.nostramap.extension.AnimatedExpandableListView
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.repository.CatGroup
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class SearchCatPresenter(private val view: SearchCatContract.View ,private val resource: AndroidResources) : SearchCatContract.Presenter {

    private var catList: ArrayList<CatGroup>? = null
    private var listener: MapListener? = null

    override fun setListener(listener: MapListener) {
        this.listener = listener
    }

    init {
        view.setPresenter(this)
    }

    override fun start() {
        // Because the list is cached, later start calls, such as each onStart, neither reload nor
        // re-show it.
        if (catList == null){
            val list = loadCatList()
            catList = list
            view.showCatList(list)
        }
    }

    private fun loadCatList(): ArrayList<CatGroup> {
        return resource.getCatList()
    }

    override fun stop() {

    }

    override fun onChildClick(parent: ExpandableListView, view: View, groupPosition: Int, childPosition: Int, id: Long) {
        // Child 0 is the parent category itself
        if (childPosition == 0) {
            listener?.searchByCat(catList!![groupPosition].parentCat.catCode)
        } else {
            // The other children shift down by one, so childPosition 3 reads catChild[2].
            listener?.searchByCat(catList!![groupPosition].catChild?.get(childPosition - 1)!!.catCode)
        }
    }

    override fun onGroupExpand(groupPosition: Int) {

    }

    override fun onGroupClick(parent: AnimatedExpandableListView?, v: View?, groupPosition: Int, id: Long) {
        // A group with no children searches its parent category directly; any other group just
        // toggles its expansion with animation.
        if (catList!![groupPosition].catChild?.isEmpty()!!)
            listener?.searchByCat(catList!![groupPosition].parentCat.catCode)
        else {
            if (parent!!.isGroupExpanded(groupPosition)) {
                parent.collapseGroupWithAnimation(groupPosition)
            } else {
                parent.expandGroupWithAnimation(groupPosition)
            }
        }

    }
}
