/*
 * Lists result items by name, showing the local name when the device language is Thai and the
 * English name otherwise. It also highlights the row that was tapped last. A tap calls onClick
 * with the item, records its position and redraws every row. updateData appends rather than
 * replaces, so callers clear first to show a fresh set.
 */
package th.co.midetec.nostramap.addlocation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.ResultItem

class LocationAdapter(private val onClick: (ResultItem) -> Unit) :
    RecyclerView.Adapter<LocationAdapter.LocationHolder>() {

    private val data = arrayListOf<ResultItem>()
    /**
     * Position of the highlighted row, or null for none; it survives updateData and is reset by
     * clearData and clearSelect.
     */
    private var  indexSelect:Int? = null
    /**
     * Read once when the adapter is built, so a later change of device language is not picked up.
     */
    private val currentLanguage = if (Locale.getDefault().language != "th") {
        "en"
    } else{
        "th"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_nearby_layout, parent, false)
        return LocationHolder(view)
    }

    override fun onBindViewHolder(holder: LocationHolder, position: Int) {
        val searchData = data[position]
        holder.onBind(searchData, position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun updateData(items: ArrayList<ResultItem>){
        // Appends to what is held: three rows plus two new items gives five rows.
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun clearData(){
        data.clear()
        indexSelect = null
        notifyDataSetChanged()
    }

    // Clears the selection so no item is highlighted
    fun clearSelect(){
        indexSelect = null
        notifyDataSetChanged()
    }

    inner class LocationHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun onBind(searchData: ResultItem, index: Int) {

            with(itemView) {
                val name =
                    findViewById<TextView>(R.id.tv_location_name)

                name.text = if (currentLanguage == "th") {
                    searchData.nameL
                } else {
                    searchData.nameE
                }

                setOnClickListener {
                    onClick.invoke(searchData)
                    // The stored index is the position captured when the row was bound.
                    indexSelect = index
                    // A full refresh is needed so the row highlighted before also goes back to
                    // white.
                    this@LocationAdapter.notifyDataSetChanged()
                }

                // Only the row whose position equals indexSelect gets the tinted background; all
                // others are white.
                val cs = if(indexSelect != index){
                    android.R.color.white
                }else{
                    R.color.yellow_transparent_20_percent
                }

                background = ContextCompat.getDrawable(context,cs)
            }
        }
    }
}
