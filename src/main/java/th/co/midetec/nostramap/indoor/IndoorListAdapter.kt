/*
 * Shows one row per floor name of an Indoor object and highlights the row whose index equals
 * indoor.defaultFl. Tapping a row's text stores that row's index as defaultFl and passes the
 * Indoor object to the IndoorListener given through setListener. It then redraws every row so the
 * highlight moves. The adapter shares and changes the Indoor instance it was given.
 */
package th.co.midetec.nostramap.indoor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.Indoor

class IndoorListAdapter(private val indoor: Indoor) :
    RecyclerView.Adapter<IndoorListAdapter.IndoorListHolder>() {

    /**
     * Must be set through setListener before any row is tapped, because reading an unset lateinit
     * in onClick throws.
     */
    private lateinit var listener: IndoorListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndoorListHolder {
        val inflater = LayoutInflater.from(parent.context)
            .inflate(R.layout.indoor_listitem, parent, false)
        return IndoorListHolder(inflater)
    }

    override fun getItemCount(): Int {
        return indoor.floor.size
    }

    override fun onBindViewHolder(holder: IndoorListHolder, position: Int) {

        // bindFloor uses adapterPosition, not the position argument, to pick the floor text and
        // the highlight.
        holder.bindFloor()
    }

    inner class IndoorListHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        fun bindFloor() {
            itemView.findViewById<TextView>(R.id.tv_indoor_item).text = indoor.floor[adapterPosition]
            itemView.findViewById<TextView>(R.id.tv_indoor_item).setOnClickListener(this)

            itemView.findViewById<TextView>(R.id.tv_indoor_item).apply {
                // For example, with defaultFl 2 the third row is gray3 and every other row is
                // white.
                if (adapterPosition == indoor.defaultFl) {
                    this.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.gray3))
                } else {
                    this.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))

                }
            }
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_indoor_item -> {
                    indoor.defaultFl = adapterPosition
                    listener.onFloorSelecterListener(indoor)
                    // A full rebind is needed because both the previously highlighted row and the
                    // new one change colour.
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun setListener(listener: IndoorListener) {
        this.listener = listener
    }
}
