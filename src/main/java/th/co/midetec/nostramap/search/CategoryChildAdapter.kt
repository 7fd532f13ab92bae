/*
 * Feeds a nested list that shows one category group's children below an extra "all" row. When the
 * group has children, row 0 is the "all" row and each later row N shows catChild[N-1], so the item
 * count is the child count plus one. The context is captured in onCreateViewHolder and read while
 * binding, so binding depends on creation having run first. Taps on a child name or on the "all"
 * row reach the registered OnChildListener as a CatSearch: the child, or the group's parent.
 */
package th.co.midetec.nostramap.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.repository.CatGroup
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class CategoryChildAdapter(private val catGroup: CatGroup) :
    RecyclerView.Adapter<CategoryChildAdapter.CategoryChildHolder>() {


    /**
     * Set from the parent view in onCreateViewHolder; bindView unwraps it with !!, so it must not
     * be read before any holder has been created.
     */
    private var context: Context? = null
    private var listener: OnChildListener? = null

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to choose the
     * layout.
     */
    private var TYPE_ALL_CAT: Int = 0
    private val TYPE_CONTENT_CAT: Int = 1

    inner class CategoryChildHolder(private val v: View) : RecyclerView.ViewHolder(v) {

        /**
         * The label language comes from MapActivity.lang, not from any value passed to this
         * adapter; the row is read from the holder's current adapterPosition.
         */
        fun bindView() {

            // Child rows start after the "all" row at position 0
            if (MapActivity.lang == "th") {
                // With a safe-call assignment Kotlin skips the right side when the view is
                // missing, so the index is evaluated only in layouts that contain tv_cat_child.
                v.findViewById<TextView>(R.id.tv_cat_child)?.text =
                    catGroup.catChild!![adapterPosition - 1].catname_th

            } else {
                v.findViewById<TextView>(R.id.tv_cat_child)?.text =
                    catGroup.catChild!![adapterPosition - 1].catname_en
            }

            // Resolves the parent's bar colour name and down-icon name to resource ids, which
            // ContextCompat then turns into a colour and a drawable.
            val resource = AndroidResources(context!!)
            val barColor = resource.getBarColor(catGroup.parentCat.bar_color)
            val icDown =
                resource.getCatIconDrawableByName(catGroup.parentCat.ic_down)

            v.findViewById<ImageView>(R.id.img_bar)?.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    barColor
                )
            )
            v.findViewById<ImageView>(R.id.img_bar_all)?.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    barColor
                )
            )

            // Marks the last child: with 3 children the rows are 0..3 and only row 3 equals the
            // size, so the side bar is hidden and the bottom cap is drawn with the parent's
            // ic_down icon.
            if (catGroup.catChild!!.size == adapterPosition) {

                v.findViewById<ImageView>(R.id.img_bar)?.visibility = View.INVISIBLE
                v.findViewById<ImageView>(R.id.img_bar_bottom)?.visibility =
                    View.VISIBLE
                v.findViewById<ImageView>(R.id.img_bar_bottom)?.background =
                    ContextCompat.getDrawable(
                        context!!,
                        icDown
                    )
            }
        }

    }

    interface OnChildListener {
        fun onChildClickListener(catSearch: CatSearch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryChildHolder {
        context = parent.context
        val viewHolder: CategoryChildHolder
        if (viewType == TYPE_ALL_CAT) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.search_item_all_category, parent, false)

            viewHolder = CategoryChildHolder(view)

        } else {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.searchcat_child_item, parent, false)

            viewHolder = CategoryChildHolder(view)
        }
        return viewHolder
    }

    fun setOnChildListener(listener: OnChildListener) {
        this.listener = listener
    }

    /**
     * One more than the child count, to make room for the "all" row.
     */
    override fun getItemCount(): Int {
        return catGroup.catChild!!.size + 1
    }

    override fun onBindViewHolder(holderCat: CategoryChildHolder, position: Int) {
        holderCat.bindView()
        // The handler captures the bound position, so a tap on row 3 reports catChild[2].
        holderCat.itemView.findViewById<TextView>(R.id.tv_cat_child)?.setOnClickListener {
            listener?.onChildClickListener(catGroup.catChild!![position - 1])
        }
        // Found only in layouts that have this view; a tap there reports the parent category
        // itself.
        holderCat.itemView.findViewById<ConstraintLayout>(R.id.cons_search_select_all)?.setOnClickListener {
            listener?.onChildClickListener(catGroup.parentCat)
        }

    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            // When the group has no children, row 0 falls through to the content layout instead of
            // the "all" layout.
            if (catGroup.catChild!!.isNotEmpty()) {
                return TYPE_ALL_CAT
            }
        }
        return TYPE_CONTENT_CAT
    }
}
