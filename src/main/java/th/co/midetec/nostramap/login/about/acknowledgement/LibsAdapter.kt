/*
 * Binds a fixed list of acknowledgement items to rows that show a title, a description and an
 * underlined URL. A bottom spacer is visible only on the final row. Each holder looks up its views
 * again on every bind.
 */
package th.co.midetec.nostramap.login.about.acknowledgement

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.model.AcknowledgementsItem

class LibsAdapter(private val data: List<AcknowledgementsItem>) :
    RecyclerView.Adapter<LibsAdapter.LibHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.acknowledgement_item_layout, parent, false)

        return LibHolder(view)
    }

    override fun onBindViewHolder(holder: LibHolder, position: Int) {
        // The position is passed along so the holder can tell whether it is binding the last row.
        holder.onBind(data[position], position)
    }

    override fun getItemCount(): Int = data.size

    inner class LibHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(lib: AcknowledgementsItem, position: Int) {
            view.findViewById<TextView>(R.id.tv_title).text = lib.title
            view.findViewById<TextView>(R.id.tv_desc).text = lib.desc
            view.findViewById<TextView>(R.id.tv_url).apply {
                // OR-ing keeps any flags already set and adds the underline, so reapplying it to a
                // recycled view changes nothing.
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                text = lib.url
            }

            // Only the last item shows the bottom margin
            if (position == data.lastIndex) {
                itemView.findViewById<View>(R.id.bottom_margin_layout).visibleView()
            } else {
                // The gone branch is needed because holders are recycled: a view last bound at the
                // final position would otherwise keep its margin when reused higher up. With five
                // items, lastIndex is 4, so only position 4 shows the margin.
                itemView.findViewById<View>(R.id.bottom_margin_layout).goneView()
            }
        }
    }
}
