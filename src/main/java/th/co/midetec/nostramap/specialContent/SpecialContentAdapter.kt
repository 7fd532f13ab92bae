/*
 * Shows one row per layer group, each with a title and a nested vertical list of that group's
 * layers. The title comes from the GroupInfo whose id matches the first layer's group id, in the
 * requested language. Clicks and selection state pass unchanged to each nested
 * SubSpecialContentAdapter.
 */
package th.co.midetec.nostramap.specialContent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.favourite.edit.LayerInfo

class SpecialContentAdapter(
    private val specialContentList: ArrayList<List<LayerInfo>>,
    private val adapterListener: OnSpecialContentClick,
    private val selectedList: List<LayerInfo>,
    private val gInfoList: List<GroupInfo>,
    private val lang: String,
) : RecyclerView.Adapter<SpecialContentAdapter.SpecialContentViewHolder>() {


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialContentViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_special_content, parent, false)
    return SpecialContentViewHolder(view)
  }

  override fun getItemCount(): Int {
    return specialContentList.size
  }

  override fun onBindViewHolder(holder: SpecialContentViewHolder, position: Int) {
    holder.bind()
  }

  inner class SpecialContentViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
    fun bind() {
      this.apply {
        val list = specialContentList[adapterPosition]
        // Each inner list must be non-empty and its first item's group id must exist in gInfoList;
        // otherwise list[0] or first throws.
        val gInfo = gInfoList.first { it.layerGroupId == list[0].lyrGroupId }
        itemView.findViewById<TextView>(R.id.tv_specialContent_main).apply {
          text = gInfo.layerGroupByLang(lang)
          visibility = View.VISIBLE
        }
        itemView.findViewById<View>(R.id.item_title_fake_bg).visibility = View.VISIBLE

        itemView.findViewById<RecyclerView>(R.id.rcv_specialContent_main).apply {
          layoutManager = LinearLayoutManager(v.context, RecyclerView.VERTICAL, false)
          // A new child adapter is built on every bind, sharing the same listener and selectedList
          // as the other rows.
          adapter = SubSpecialContentAdapter(list, adapterListener, selectedList, lang)
        }

      }

    }
  }
}
