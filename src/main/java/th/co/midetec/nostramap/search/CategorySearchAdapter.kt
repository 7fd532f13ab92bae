/*
 * Lists category groups for search. Each row shows a parent category, and when child display is on
 * and the group has children, the row also holds an expandable nested list built with
 * CategoryChildAdapter. Expansion and arrow state live on the CatGroup objects in mLastCatList, so
 * they survive view recycling; the click handlers here change them in place. A tap on a group
 * header toggles its isExpanded flag, collapses every other expanded group and requests rebinds.
 * bindListItem then shows or hides the nested list and rotates the arrow. Child and parent
 * selections both reach the single OnGroupListener as a CatSearch.
 */
package th.co.midetec.nostramap.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.repository.CatGroup
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class CategorySearchAdapter(
    val context: Context,
    private val mLastCatList: ArrayList<CatGroup>,
    private val showCategoryChild: Boolean,
    private val lang: String
) :
    RecyclerView.Adapter<CategorySearchAdapter.CategoryViewHolder>() {
    /**
     * Receives every selection; while it is unset, taps are ignored.
     */
    private var listener: OnGroupListener? = null

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private var VIEW_TYPE_WITH_CHILD: Int = 0
    private val VIEW_TYPE_No_CHILD: Int = 1

    /**
     * Maps category names to drawable resource ids; it is created once from the constructor
     * context.
     */
    private var resource = AndroidResources(context)


    /**
     * Also serves as the nested adapter's listener, so child taps flow up through
     * onChildClickListener.
     */
    inner class CategoryViewHolder(private val v: View) :
        RecyclerView.ViewHolder(v), CategoryChildAdapter.OnChildListener {


        fun bindListItem() {
            v.findViewById<RecyclerView>(R.id.rcv_cat_child)?.visibility =
                if (mLastCatList[adapterPosition].isExpanded) View.VISIBLE else View.GONE

            // A fresh child adapter is built on every bind for this row's group, but it is
            // attached only in the with-children branch.
            val catChildAdapter = CategoryChildAdapter(mLastCatList[adapterPosition])


            // Rotates the arrow about its centre, and fillAfter keeps the end angle. After 0→180
            // the arrow stays turned until the reverse 180→0 runs.
            val buttonUpAnimation = RotateAnimation(
                0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
            )
            buttonUpAnimation.duration = 200
            buttonUpAnimation.fillAfter = true

            val buttonDownAnimation = RotateAnimation(
                180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
            )
            buttonDownAnimation.duration = 200
            buttonDownAnimation.fillAfter = true


            var catIconDrawable =
                resource.getCatIconDrawableByName(mLastCatList[adapterPosition].parentCat.catimg)


            // Must match getItemViewType, because each branch reads views from the layout that
            // type inflated. A null child list fails the size == 0 test and takes the nested-list
            // branch.
            if (mLastCatList[adapterPosition].catChild?.size == 0 || !showCategoryChild) {


                if (lang == "th") {
                    v.findViewById<TextView>(R.id.tv_cat_group)?.text =
                        (mLastCatList[adapterPosition].parentCat.catname_th)
                } else {
                    v.findViewById<TextView>(R.id.tv_cat_group)?.text =
                        (mLastCatList[adapterPosition].parentCat.catname_en)
                }
                // The int overload takes resource ids for start, top, end and bottom; 0 means no
                // drawable, so only the start icon is set.
                v.findViewById<TextView>(R.id.tv_cat_group)
                    ?.setCompoundDrawablesRelativeWithIntrinsicBounds(catIconDrawable,0,0,0)

            } else {

                if (lang == "th") {
                    v.findViewById<TextView>(R.id.tv_cat_parent)?.text =
                        (mLastCatList[adapterPosition].parentCat.catname_th)
                } else {
                    v.findViewById<TextView>(R.id.tv_cat_parent)?.text =
                        (mLastCatList[adapterPosition].parentCat.catname_en)
                }
                v.findViewById<ImageView>(R.id.img_cat_icon).background =
                    ContextCompat.getDrawable(
                        context,
                        catIconDrawable
                    )


                v.findViewById<RecyclerView>(R.id.rcv_cat_child)
                    ?.layoutManager =
                    LinearLayoutManager(v.context, LinearLayoutManager.VERTICAL, false)

                // Child taps come back to this holder, which forwards them to the group listener.
                catChildAdapter.setOnChildListener(this)
                v.findViewById<RecyclerView>(R.id.rcv_cat_child)
                    ?.adapter = catChildAdapter


                v.findViewById<RecyclerView>(R.id.rcv_cat_child)?.setHasFixedSize(true)
            }

            // Animate the arrow only when the expanded state differs from the last rotation
            if (!mLastCatList[adapterPosition].isRotated == mLastCatList[adapterPosition].isExpanded) {

                // Trace: a collapsed group has isRotated false. After a header tap isExpanded is
                // true, so the test above passes and the arrow turns up over 200 ms. The top icon
                // then replaces the regular icon, and isRotated becomes true so later binds skip
                // the animation.
                if (mLastCatList[adapterPosition].isExpanded) {
                    v.findViewById<ImageView>(R.id.icon_arrow_search_cat)
                        ?.startAnimation(buttonUpAnimation)

                    var catIconDrawable =
                        resource.getCatIconDrawableByName(mLastCatList[adapterPosition].parentCat.ic_top)

                    v.findViewById<ImageView>(R.id.img_cat_top).background =
                        ContextCompat.getDrawable(
                            context,
                            catIconDrawable
                        )
                    v.findViewById<ImageView>(R.id.img_cat_top).visibility = View.VISIBLE
                    v.findViewById<ImageView>(R.id.img_cat_icon).visibility =
                        View.GONE
                } else {
                    v.findViewById<ImageView>(R.id.icon_arrow_search_cat)
                        ?.startAnimation(buttonDownAnimation)
                    v.findViewById<ImageView>(R.id.img_cat_top).visibility = View.GONE
                    v.findViewById<ImageView>(R.id.img_cat_icon).visibility =
                        View.VISIBLE
                }
                // Recording the applied state is what keeps a later rebind from replaying the
                // rotation.
                mLastCatList[adapterPosition].isRotated = mLastCatList[adapterPosition].isExpanded
            } else if (mLastCatList[adapterPosition].isExpanded) {
                // A recycled view may show another group's look, so apply this state without
                // animating.
                buttonUpAnimation.duration = 0
                v.findViewById<ImageView>(R.id.icon_arrow_search_cat)
                    ?.startAnimation(buttonUpAnimation)
                v.findViewById<ImageView>(R.id.img_cat_top)?.background =
                    ContextCompat.getDrawable(
                        context,
                        resource.getCatIconDrawableByName(mLastCatList[adapterPosition].parentCat.ic_top)
                    )
                v.findViewById<ImageView>(R.id.img_cat_top)?.visibility = View.VISIBLE
                v.findViewById<ImageView>(R.id.img_cat_icon)?.visibility = View.GONE
            } else {
                // The group is collapsed and already settled, so clearing any animation leaves the
                // arrow at its resting angle.
                v.findViewById<ImageView>(R.id.icon_arrow_search_cat)?.clearAnimation()
                v.findViewById<ImageView>(R.id.img_cat_top)?.visibility = View.GONE
                v.findViewById<ImageView>(R.id.img_cat_icon)?.visibility = View.VISIBLE
            }

        }

        // Taps on a child or on the "all" row from the nested list arrive here and are passed on
        // unchanged.
        override fun onChildClickListener(catSearch: CatSearch) {
            listener?.onGroupClicklistener(catSearch)
        }
    }

    interface OnGroupListener {
        fun onGroupClicklistener(catSearch: CatSearch)
    }


    /**
     * Uses searchcat_group_item for groups shown without children and search_group_with_list_item
     * for all others.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val normalView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.searchcat_group_item, parent, false)
        val withList: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.search_group_with_list_item, parent, false)



        val viewHolder: CategoryViewHolder
        if (viewType == VIEW_TYPE_No_CHILD) {
            viewHolder = CategoryViewHolder(normalView)
        } else {
            viewHolder = CategoryViewHolder(withList)
        }



        return viewHolder
    }

    fun setGroupClickListener(listener: OnGroupListener) {
        this.listener = listener
    }


    override fun getItemCount(): Int {
        return mLastCatList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A group counts as childless when its child list is empty or child display is off; a null
        // list counts as having children.
        return if (mLastCatList[position].catChild?.size == 0 || !showCategoryChild) {
            VIEW_TYPE_No_CHILD
        } else {
            VIEW_TYPE_WITH_CHILD
        }
    }

    /**
     * Both handlers capture the position given here rather than the holder's current position.
     */
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bindListItem()

        // A direct tap on a childless group's name selects its parent category.
        holder.itemView.findViewById<TextView>(R.id.tv_cat_group)?.setOnClickListener {
            listener?.onGroupClicklistener(mLastCatList[position].parentCat)
        }

        holder.itemView.findViewById<RelativeLayout>(R.id.rel_cat_parent)
            ?.setOnClickListener {

                // Toggles this group, so tapping an expanded header collapses it.
                mLastCatList[position].isExpanded = !mLastCatList[position].isExpanded

                // Keeps at most one group expanded. If group 2 is open and group 5 is tapped, 5
                // opens, 2 closes, and both rows are rebound.
                for (i in 0 until mLastCatList.size) {
                    if ((i != position) && (mLastCatList[i].isExpanded)) {
                        mLastCatList[i].isExpanded = false
                        notifyItemChanged(i)
                    }
                }
                // The rebind lets bindListItem compare isExpanded with isRotated and play the
                // matching arrow animation.
                notifyItemChanged(position)
            }

    }


}
