/*
 * A RecyclerView adapter that shows one row per LayerInfo, each with a title, an icon and a
 * view-more action. A row counts as selected when its key matches the key of any entry in
 * selectedList. The key is lyrTblName, or mapKey when lyrTblName is null or empty. Taps only flip
 * the row's views and notify the OnSpecialContentClick listener, and selectedList is never changed
 * here. The title uses nameTh when lang is exactly "th", and nameEn otherwise.
 */
package th.co.midetec.nostramap.specialContent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.Locale

import kotlinx.android.synthetic.main.item_sub_special_content.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.invisibleView
import th.co.midetec.nostramap.extension.visible
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.favourite.edit.LayerInfo

class SubSpecialContentAdapter(private val layerInfo: List<LayerInfo>,
                                    private val listener: OnSpecialContentClick,
                                    private val selectedList:List<LayerInfo>,
                                    private val lang:String):RecyclerView.Adapter<SubSpecialContentAdapter.SubViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_sub_special_content,parent,false)
        return SubViewHolder(v)
    }

    override fun getItemCount(): Int = layerInfo.size

    override fun onBindViewHolder(holder: SubViewHolder, position: Int) {
        holder.bindList()
    }

    /**
     * Being an inner class lets the holder read the adapter's layerInfo, listener, selectedList
     * and lang, and the ContextWrapper is built once per holder.
     */
    inner class SubViewHolder(val v : View):RecyclerView.ViewHolder(v){
        val wrapper = ContextWrapper(v.context)
        fun bindList(){
            // The listener reads adapterPosition when the tap happens, not at bind time, so it
            // reports the item the row shows now. It also keeps the image container's selected
            // state and the hide label in step with the row.
            v.constraint_special_content.setOnClickListener {
                v.constraint_special_content.isSelected = !v.constraint_special_content.isSelected
                v.constraint_spec_img.isSelected = v.constraint_special_content.isSelected

                if (v.constraint_special_content.isSelected){
                    v.constraint_deselect_spec.visibility = View.VISIBLE
                    v.tv_deselect_spec.visibility = View.VISIBLE
                    listener.onSubItemSelectChange(true, layerInfo[adapterPosition])
                }else{
                    v.constraint_deselect_spec.visibility = View.GONE
                    v.tv_deselect_spec.visibility = View.GONE
                    listener.onSubItemSelectChange(false, layerInfo[adapterPosition])
                }
            }

            v.tv_spe_view_more.setOnClickListener {
                listener.onSeeMoreContent(layerInfo[adapterPosition])
            }

            //init value
            val serviceName = layerInfo[adapterPosition].let { if(it.lyrTblName.isNullOrEmpty()) it.mapKey else it.lyrTblName }
            // Holders are recycled, so the selection look is reset first. Otherwise a row could
            // keep the highlight of the item it showed before.
            v.constraint_special_content.isSelected = false
            v.constraint_deselect_spec.visibility = View.GONE
            v.tv_deselect_spec.visibility = View.GONE
            // The loop does not stop at a match, so duplicate keys in selectedList have no further
            // effect. For example, an item with an empty lyrTblName and mapKey "a" matches a
            // selected entry with a null lyrTblName and mapKey "a".
            for(layer in selectedList){
                if(serviceName == layer.let { if(it.lyrTblName.isNullOrEmpty()) it.mapKey else it.lyrTblName }){
                    v.constraint_special_content.isSelected = true
                    v.constraint_deselect_spec.visibility = View.VISIBLE
                    v.tv_deselect_spec.visibility = View.VISIBLE
                }
            }
            v.constraint_spec_img.isSelected = v.constraint_special_content.isSelected

            v.imageNewLayer.visible(layerInfo[adapterPosition].isNew)

            v.tv_spec_title.text = if (lang == "th")
                layerInfo[adapterPosition].nameTh
            else
                layerInfo[adapterPosition].nameEn
            v.tv_spe_view_more.text = wrapper.getString(R.string.view_feed_detail)
            v.tv_deselect_spec.text = wrapper.getString(R.string.hide_feed)


            // With both the disk and memory caches skipped, the icon is loaded again on every
            // bind.
            Glide
                .with(v.context)
                .load(layerInfo[adapterPosition].icon)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(v.img_spec)

            //new layer indicator
            if (layerInfo[adapterPosition].isNew) v.imageNewLayer.visibleView() else v.imageNewLayer.goneView()

            // The comparison lowercases serviceType, so "Dynamic" also hides view-more. Invisible
            // keeps the label's space in the layout, while every other type shows it.
            if (layerInfo[adapterPosition].serviceType.lowercase(Locale.getDefault()) == "dynamic") v.tv_spe_view_more.invisibleView() else v.tv_spe_view_more.visibleView()

        }
    }

}
