/*
 * Builds the rows of a place's detail list in a bottom sheet from one ExtraContent. The init block
 * reads the content type and sets a 0-or-1 flag for each field that is present. getItemCount adds
 * the flags, and onBindViewHolder turns a position into a row kind by walking running sums of the
 * flags in a fixed order. Each ViewHolder then checks the type again to fetch the matching field
 * and style its text. Tel, website and email rows are made clickable to dial, browse or compose
 * mail. The flags are set once at construction and must stay in step with the data the holders
 * read.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.toClosed
import th.co.midetec.nostramap.extension.toOpen
import th.co.midetec.nostramap.extension.toSpanned
import th.co.midetec.nostramap.model.extraContent.ExtraContent

class BottomSheetDetailListAdapter
    (private val extraContent: ExtraContent):
    RecyclerView.Adapter<BottomSheetDetailListAdapter.ViewHolder>() {

    // Each flag is 0 or 1 and also serves as the number of rows of that kind. Sums of the flags
    // give the row count and the position ranges, so changing one after construction shifts every
    // later row.
    var tel = 0
    var website = 0
    var email = 0
    var checkInAndOut = 0
    var open = 0
    var price = 0

    init {
        // Type matching ignores case. Only food and travel set open and price, and only hotel sets
        // checkInAndOut, so open and checkInAndOut are never both 1 and at most one row comes
        // before tel. "normal" and unknown types leave every flag at 0, which gives an empty list.
        when(extraContent.type.lowercase()) {
            "normal" -> {}
            "travel" -> {
                val travel = extraContent.travel

                // isNullOrEmpty on a safe call treats a missing travel object the same as an empty
                // field.
                if (!travel?.email.isNullOrEmpty()) email = 1
                if (!travel?.tel.isNullOrEmpty()) tel = 1
                if (!travel?.website.isNullOrEmpty()) website = 1
                if (!travel?.open.isNullOrEmpty()) open = 1
                if (!travel?.price.isNullOrEmpty()) price = 1
            }
            "food" -> {
                val food = extraContent.food

                if (!food?.tel.isNullOrEmpty()) tel = 1
                if (!food?.website.isNullOrEmpty()) website = 1
                if (!food?.email.isNullOrEmpty()) email = 1
                if (!food?.open.isNullOrEmpty()) open = 1
                if (!food?.price.isNullOrEmpty()) price = 1
            }
            "hotel" -> {
                val hotel = extraContent.hotel

                if (!hotel?.tel.isNullOrEmpty()) tel = 1
                if (!hotel?.website.isNullOrEmpty()) website = 1
                if (!hotel?.email.isNullOrEmpty()) email = 1
                // One row covers both times. It is shown when either check-in or check-out is
                // non-empty, so the other time may still be empty or null.
                if (!(hotel?.checkIn.isNullOrEmpty() && hotel?.checkOut.isNullOrEmpty())) checkInAndOut = 1
            }
            else -> {
                // Any type that begins with fuel counts, not only an exact match. Fuel never gets
                // an opening-hours or price row.
                if (extraContent.type.lowercase().startsWith("fuel")) {
                    val fuel = extraContent.fuel

                    if (!fuel?.email.isNullOrEmpty()) email = 1
                    if (!fuel?.tel.isNullOrEmpty()) tel = 1
                    if (!fuel?.website.isNullOrEmpty()) website = 1
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context

        // View type 1 is the single-text row. Any other value, which getItemViewType only ever
        // gives as 0, gets the two-field check-in/check-out layout.
        return when (viewType) {
            1 -> {
                val inflater = LayoutInflater.from(context)

                val view = inflater.inflate(R.layout.bottom_sheet_detail_textview, parent, false)
                ViewHolder(view)
            } else -> {
            val inflater = LayoutInflater.from(context)

            val view = inflater.inflate(R.layout.bottom_sheet_tv_item_checkin_checkout, parent, false)
            ViewHolder(view)
        }
        }
    }

    // Example: food with tel, website, open and price but no email gives 1+1+0+1+1+0 = 4 rows.
    override fun getItemCount(): Int {
        return tel + website + email + open + price + checkInAndOut
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Only the first row of a hotel that has times uses the check-in/out layout. Every
            // other row, including a hotel's tel row, uses the text layout.
            checkInAndOut == 1 && position == 0 -> 0
            else -> 1
        }
    }

    // Rows follow the order: opening hours / check-in and out, tel, website, email, price
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Running ranges map a position to a row kind. In the food example (open 1, tel 1, website
        // 1, email 0, price 1), position 0 is opening hours, 1 is tel and 2 is website. The email
        // range, 3 until 3, is empty, so 3 falls in the price range 3 until 4. A zero flag makes
        // its range empty, so later rows move up.
        when {
            position in 0 until open -> holder.bindOpen()
            // Reached for hotel row 0 when checkInAndOut is 1. bindOpen's hotel branch then fills
            // the two time fields.
            position in 0 until open + checkInAndOut -> holder.bindOpen()
            position in (open + checkInAndOut) until (open + checkInAndOut) + tel -> holder.bindTel()
            position in ((open + checkInAndOut) + tel) until (((open + checkInAndOut) + tel) + website) -> holder.bindWebsite()
            position in (((open + checkInAndOut) + tel) + website) until ((((open + checkInAndOut) + tel) + website) + email) -> holder.bindEmail()
            position in ((((open + checkInAndOut) + tel) + website) + email) until (((((open + checkInAndOut) + tel) + website) + email) + price) -> holder.bindPrice()
        }
    }

    // Inner, so each holder reads the adapter's extraContent directly. Every bind method checks
    // the type again instead of receiving the field value.
    inner class ViewHolder(itemView: View):
        RecyclerView.ViewHolder(itemView) {

        /**
         * Captured when the holder is created, from the freshly inflated layout, before any bind
         * recolours it. It is null when the layout has no tv_bs_detail_item.
         */
        private val defaultTextColors = itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.textColors

        /**
         * Holders are recycled, so a view last bound as a green, underlined, clickable link must
         * go back to plain text before it shows hours or price. When the view is absent, as
         * findViewById allows, nothing happens.
         */
        private fun resetPlainStyle() {
            itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.apply {
                defaultTextColors?.let { setTextColor(it) }
                paintFlags = paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                setOnClickListener(null)
                isClickable = false
            }
        }

        fun bindOpen() {
            resetPlainStyle()
            when(extraContent.type.lowercase()) {
                "food" -> {
                    extraContent.food?.open!!.let { open ->
                        itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.apply {
                            // Text starting with the first prefix is passed through toClosed and
                            // then toSpanned. Text starting with the second goes through toOpen
                            // and then toSpanned. Any other text is shown unchanged.
                            when {
                                open.startsWith("ปิด") -> text = toSpanned(toClosed(open))
                                open.startsWith("เปิด") -> text = toSpanned(toOpen(open))
                                else -> text = open
                            }
                            setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, R.drawable.ic_detail_time), null, null, null)
                        }
                    }
                }
                "hotel" -> {
                    // This branch writes into the check-in/out layout, and each field gets its raw
                    // string, which may be empty or null.
                    itemView.findViewById<TextView>(R.id.tv_bs_detail_check_in)?.apply {
                        text = extraContent.hotel?.checkIn
                    }
                    itemView.findViewById<TextView>(R.id.tv_bs_detail_check_out)?.apply {
                        text = extraContent.hotel?.checkOut
                    }
                }
                "travel" -> {
                    extraContent.travel?.open!!.let { open ->
                        itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.apply {
                            when {
                                open.startsWith("ปิด") -> text = toSpanned(toClosed(open))
                                open.startsWith("เปิด") -> text = toSpanned(toOpen(open))
                                else -> text = open
                            }
                            setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, R.drawable.ic_detail_time), null, null, null)
                        }
                    }
                }
            }
        }

        fun bindPrice() {
            resetPlainStyle()
            when(extraContent.type.lowercase()) {
                "food" -> {
                    itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.food?.price
                }
                "travel" -> {
                    itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.travel?.price
                }
            }
            // Runs for every type after the text step, so the cost icon is set even when no price
            // branch matched.
            itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, R.drawable.ic_detail_cost), null, null, null)
        }

        fun bindEmail() {
            // This method does not call resetPlainStyle. It sets its own colour, underline, icon
            // and listener, which replace whatever a recycled holder had.
            when(extraContent.type.lowercase()) {
                "hotel" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.hotel?.email
                "food" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.food?.email
                "travel" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.travel?.email
                else -> {
                    if (extraContent.type.lowercase().startsWith("fuel")) itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.fuel?.email
                }
            }
            itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.apply {
                setTextColor(ContextCompat.getColor(itemView.context, R.color.ext_green))
                paintFlags =  paintFlags or Paint.UNDERLINE_TEXT_FLAG
                setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, R.drawable.ic_detail_mail), null, null, null)
                setOnClickListener {
                    // The address is read from the view's text when clicked, not captured at bind
                    // time. ACTION_SENDTO with a mailto URI is routed to mail apps and shown
                    // through a chooser.
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:${itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text}")
                    itemView.context.startActivity(Intent.createChooser(intent, "Choose an Email client :"))
                }
            }
        }

        fun bindWebsite() {
            when(extraContent.type.lowercase()) {
                "hotel" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.hotel?.website
                "food" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.food?.website
                "travel" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.travel?.website
                else -> {
                    if (extraContent.type.lowercase().startsWith("fuel")) itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.fuel?.website
                }
            }
            itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.apply {
                setTextColor(ContextCompat.getColor(itemView.context, R.color.ext_green))
                paintFlags =  paintFlags or Paint.UNDERLINE_TEXT_FLAG
                setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, R.drawable.ic_detail_web), null, null, null)
                setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val url = itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text.toString()
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        intent.data = Uri.parse("http://$url")
                        itemView.context.startActivity(intent)
                    } else {
                        intent.data = Uri.parse(url)
                        itemView.context.startActivity(intent)
                    }
                }
            }
        }

        fun bindTel() {
            when(extraContent.type.lowercase()) {
                "hotel" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.hotel?.tel
                "food" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.food?.tel
                "travel" -> itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.travel?.tel
                else -> {
                    if (extraContent.type.lowercase().startsWith("fuel")) itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text = extraContent.fuel?.tel
                }
            }
            itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.apply {
                setTextColor(ContextCompat.getColor(itemView.context, R.color.ext_green))
                paintFlags =  paintFlags or Paint.UNDERLINE_TEXT_FLAG
                setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, R.drawable.ic_detail_tel), null, null, null)
            }
            itemView.findViewById<TextView>(R.id.tv_bs_detail_item).setOnClickListener {
                // ACTION_DIAL opens the dialer with the number from the current text filled in,
                // without placing the call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:${itemView.findViewById<TextView>(R.id.tv_bs_detail_item)?.text}")
                itemView.context.startActivity(intent)
            }
        }
    }
}
