/*
 * Renders parallel arrays of menu labels and icon names as a RecyclerView list. The tapped row's
 * position is reported through the listener callback. Each row's icon is resolved from its name at
 * bind time.
 */
package th.co.midetec.nostramap.login.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.menu_item.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class MenuListAdapter(
    private val context: Context,
    private val menuList: Array<String>,
    private val menuIcon: Array<String>,
    private val listener: (Int) -> Unit
) : RecyclerView.Adapter<MenuListAdapter.ViewHolder>() {

    val mResources: AndroidResources = AndroidResources(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindMenu()
        holder.itemView.setOnClickListener { listener(position) }
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

        fun bindMenu() {
            // An icon name such as "Map Type" becomes "map_type" and is looked up with the "ic_"
            // prefix. An empty name falls back to the about-us icon. menuIcon must be at least as
            // long as menuList.
            val drawableId: Int =
                if (menuIcon[adapterPosition] != "") mResources.getShortIconDrawableByName(
                    "ic_",
                    menuIcon[adapterPosition].toLowerCase().replace(" ", "_")
                ) else R.drawable.ic_about_us
            v.tv_menu_item?.apply {
                text = menuList[adapterPosition]
                setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
            }
        }

    }
}
