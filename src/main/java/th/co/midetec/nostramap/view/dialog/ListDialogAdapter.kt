/*
 * Renders each string as a tappable row in a vertical list and styles the first, last and middle
 * rows differently. Binding sets each row's text and background, then wires a tap on the row's
 * text view. The tap sends the row's position to the optional DialogListListener and afterwards
 * tells ListDialogCallBack, which the owning dialog uses to close itself.
 */
package th.co.midetec.nostramap.view.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import th.co.midetec.nostramap.R

class ListDialogAdapter(private val itemList: Array<String>, private val listListener: DialogListListener?, private val callBack: ListDialogCallBack)
    : RecyclerView.Adapter<ListDialogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDialogAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ListDialogAdapter.ViewHolder, position: Int) {
        holder.bindList()
        val text = holder.itemView.findViewById<TextView>(R.id.tv_dialog_item)
        text.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val txt = view as TextView
                // Sends the position captured at bind time, which is an index into itemList.
                listListener?.onListClick(position)
                callBack.onListItemClick()
            }
        })
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        fun bindList(){
            val view = v.findViewById<TextView>(R.id.tv_dialog_item)
            // Example with three items: row 0 gets the top background with its divider shown, row
            // 1 the plain background with its divider shown, and row 2 the bottom background with
            // its divider hidden. A single item matches 0 first, so it gets the top style and
            // keeps its divider.
            view.text = itemList[adapterPosition]
            when(adapterPosition){
                0 -> {
                    v.findViewById<TextView>(R.id.tv_dialog_item).background = ContextCompat.getDrawable(v.context,R.drawable.style_listview_group_touch_top_rounded_12)
                    val line = v.findViewById<View>(R.id.div_dialog_item)
                    line.visibility = View.VISIBLE
                }
                itemCount - 1 -> {
                    v.findViewById<TextView>(R.id.tv_dialog_item).background = ContextCompat.getDrawable(v.context,R.drawable.style_listview_group_touch_bottom_rounded_12)
                    val line = v.findViewById<View>(R.id.div_dialog_item)
                    line.visibility = View.GONE
                }
                else -> {
                    v.findViewById<TextView>(R.id.tv_dialog_item).background = ContextCompat.getDrawable(v.context,R.drawable.style_listview_group_touch)
                    val line = v.findViewById<View>(R.id.div_dialog_item)
                    line.visibility = View.VISIBLE
                }
            }
        }
    }


}
