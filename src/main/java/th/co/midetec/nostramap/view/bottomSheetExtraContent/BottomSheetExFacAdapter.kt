/*
 * RecyclerView adapter that shows exactly one of three lists, chosen by which constructor argument
 * is non-null, checked in the order facilities, fuel, payment. getItemCount, onBindViewHolder and
 * getItemViewType all follow that same order, so they agree on which list is shown. Fuel rows
 * inflate their own layout, while facility and payment rows share one icon layout. Facility icons
 * load through Glide, and fuel and payment icons resolve through AndroidResources by name.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.bottomsheet_fac_item.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse.Facilities
import th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse.FuelResponse
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class BottomSheetExFacAdapter(
    private val facList: Array<Facilities>?,
    private val fuel: ArrayList<FuelResponse>?,
    val payment: Array<String>?
) : RecyclerView.Adapter<BottomSheetExFacAdapter.BottomSheetChildViewHolder>() {
    /**
     * The language is read once when the adapter is built, so a later locale change is not picked
     * up until a new adapter is created.
     */
    private val currentLang = Locale.getDefault().language

    companion object {
        private const val TH = "th"
        private const val TYPE_FAC = 1
        private const val TYPE_FUEL = 2
    }


    /**
     * Only TYPE_FUEL gets the fuel layout; TYPE_FAC and the 0 returned for payment both fall into
     * the else branch and use the layout with img_type_3.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetChildViewHolder {
        val childHolder: BottomSheetChildViewHolder
        if (viewType == TYPE_FUEL) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.bottom_sheet_item_fuel_list_item, parent, false)
            childHolder = BottomSheetChildViewHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.bottomsheet_fac_item, parent, false)
            childHolder = BottomSheetChildViewHolder(itemView)
        }

        return childHolder
    }

    inner class BottomSheetChildViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * A null path is passed to Glide as an empty string. The label comes only from the current
         * language, so if that name is null, textInfo stays empty and a tap shows nothing, with no
         * fallback to the other language.
         */
        fun bindFac(facilities: Facilities) {
            Glide.with(itemView.context).load(facilities.path ?: "")
                .into(itemView.img_type_3)
            var textInfo = ""
            if (currentLang == TH) {
                val facNameTh = facilities.nameTH
                if (facNameTh != null) {
                    textInfo = facNameTh
                }
            } else {
                val facNameEn = facilities.nameEn
                if (facNameEn != null) {
                    textInfo = facNameEn
                }
            }

            // The lambda captures textInfo as computed at bind time, so the toast shows the name
            // from the last bind of this row.
            itemView.img_type_3.setOnClickListener {
                if (textInfo.isNotEmpty()) {
                    Toast.makeText(view.context, textInfo, Toast.LENGTH_SHORT).show()
                }
            }
        }

        fun bindPayment() {
            val img = itemView.img_type_3
            // The icon is looked up by the prefix ic_fac_ plus the payment entry at this position,
            // and a null payment array gives an empty name.
            var imgFac = AndroidResources(view.context).getShortIconDrawableByName("ic_fac_", payment?.get(adapterPosition) ?: "")
            img.setImageResource(imgFac)
            img.setOnClickListener {
                // adapterPosition is read again when the tap happens, so the toast text matches
                // the row's position at that moment, not at bind time.
                val textInfo=AndroidResources(view.context).readAssetsFacilitiesAndPayment(payment?.get(adapterPosition) ?: "")
                if (textInfo != ""){
                    Toast.makeText(view.context, textInfo, Toast.LENGTH_SHORT).show()
                }
            }
        }

        fun bindFuel() {
            val res = AndroidResources(view.context)
            // If the fuel entry or its fuelcat is null, res_fuelcat is null, and toString on the
            // next line turns it into the text "null".
            val res_fuelcat =fuel?.get(adapterPosition)?.fuelcat?.toLowerCase(Locale.getDefault())
            val res_fuel = res.getShortIconDrawableByName("ic_fuel_",res_fuelcat.toString())
            // The safe calls skip setting the icon or price when the view has no view with that
            // id.
            view.findViewById<ImageView>(R.id.imv_fuel)?.setImageResource(res_fuel)
            view.findViewById<TextView>(R.id.tv_fuel_price)?.text = fuel?.get(adapterPosition)?.price
        }
    }


    /**
     * Precedence matters: if facList is an empty array, the count is 0 even when fuel or payment
     * hold items.
     */
    override fun getItemCount(): Int {
        return when {
            facList != null -> facList.size
            fuel != null -> fuel.size
            payment != null -> payment.size
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: BottomSheetChildViewHolder, position: Int) {
        when {
            // holder.adapterPosition is used instead of the position parameter, and both fuel and
            // payment binds read adapterPosition themselves.
            facList != null -> holder.bindFac(facList[holder.adapterPosition])

            fuel != null -> holder.bindFuel()

            payment != null -> holder.bindPayment()
        }
    }

    /**
     * When only payment is set, this returns 0, which onCreateViewHolder treats like the facility
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            facList != null -> TYPE_FAC
            fuel != null -> TYPE_FUEL
            else -> 0
        }
    }

}
