/*
 * Feeds a bottom sheet RecyclerView with the extra details of a place whose content type is hotel,
 * food, travel, or any type starting with fuel. countView runs from init and from setExtraContent,
 * reads the content, and records how many facility, payment and link-text rows it needs.
 * getItemCount, getItemViewType and onBindViewHolder then all derive the row layout from those
 * counts using the same position ranges, so the three must change together. Row 0 is always the
 * picture pager, which also hosts the detail list, rating and description. The inner view holder
 * fills each row from the adapter's current content.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.toSpanned
import th.co.midetec.nostramap.model.extraContent.ExtraContent
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

/**
 * The type argument is read only when bindTypeImgViewPager picks a default picture for an
 * unrecognised or null content type. onOpenFeedback runs whenever the report button in any bound
 * row is tapped.
 */
class BottomSheetExAdapter(
    private var extraContent: ExtraContent?,
    private val type: String? = null,
    internal val onOpenFeedback: () -> Unit
) : RecyclerView.Adapter<BottomSheetExAdapter.BottomSheetViewHolder>() {

    /**
     * These are the view type codes that getItemViewType returns and onCreateViewHolder maps to
     * layouts. TYPE_EMPTY is 0, the same value getItemViewType returns for a position outside
     * every range.
     */
    private val TYPE_TEXT_VIEW = 1
    private val TYPE_PICTURE = 2
    private val TYPE_RCV = 3
    private val TYPE_DEFAULT = 4
    private var TYPE_EMPTY = 0
    /**
     * These are row counters rebuilt by countView. Each branch there adds at most one to each
     * counter, so the list never exceeds four rows. detailCount counts contact and detail fields,
     * which are shown inside row 0 rather than as rows of their own.
     */
    private var tvCount = 0
    private var facCount = 0
    private var payCount=0
    private var detailCount = 0

    /**
     * Counts are computed here only for non-null content. With null content they stay zero and
     * getItemCount falls back to the single picture row.
     */
    init {
        if (extraContent != null)
            countView()
    }

    /**
     * The picture and empty view types share the pager layout, so the first row inflates the same
     * layout with or without content. Any code other than 0, 1, 2 or 3 gets the item-detail
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetViewHolder {
        return if (viewType == TYPE_TEXT_VIEW)
            BottomSheetViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.bottom_sheet_textview,
                    parent,
                    false
                ),
            )
        else if (viewType == TYPE_PICTURE)
            BottomSheetViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.bottom_sheet_viewpager,
                    parent,
                    false
                )
            )
        else if (viewType == TYPE_RCV)
            BottomSheetViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.bottom_sheet_fac_list, parent, false)
            )
        else if (viewType == TYPE_EMPTY)
            BottomSheetViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.bottom_sheet_viewpager, parent, false)
            )
        else
            BottomSheetViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.bottom_sheet_item_detail, parent, false)
            )
    }

    /**
     * Replaces the content and recounts rows. countView ends with notifyDataSetChanged, so the
     * list redraws even when the new content is null.
     */
    fun setExtraContent(extraContent: ExtraContent?) {
        this.extraContent = extraContent
        countView()
    }

    private fun countView() {
        // The counters are reset first so that repeated calls do not accumulate counts left over
        // from earlier content.
        tvCount = 0
        facCount = 0
        payCount=0
        detailCount = 0

        // The type is matched case-insensitively. An unrecognised type leaves every counter at
        // zero, so only row 0 is shown.
        this.extraContent?.also { exCon ->
            when (exCon.type?.lowercase()) {
                "hotel" -> {
                    // A non-blank booking link adds one text row. Tel, website and email only feed
                    // the detail list in row 0. A non-empty facility list adds one facility row.
                    exCon.hotel?.let { hotel ->
                        if (!hotel.agoda.isNullOrBlank()) addTvCount()
                        if (!hotel.tel.isNullOrBlank()) addDetailCount()
                        if (!hotel.website.isNullOrBlank()) addDetailCount()
                        if (!hotel.email.isNullOrBlank()) addDetailCount()
                        // Check-in and check-out together add at most one detail, and check-out is
                        // looked at only when check-in is blank.
                        if (!hotel.checkIn.isNullOrBlank()) addDetailCount()
                        else if (!hotel.checkOut.isNullOrBlank()) addDetailCount()
                        if (hotel.facilities?.isNotEmpty() == true) addRcvCount()
                    }
                }
                "food" -> {
                    val food = this.extraContent?.food
                    if (!food?.tel.isNullOrBlank()) addDetailCount()
                    if (!food?.website.isNullOrBlank()) addDetailCount()
                    if (!food?.email.isNullOrBlank()) addDetailCount()
                    if (food?.facilities?.isNotEmpty() == true) addRcvCount()
                    // open, price and wongnai are only skipped when present but blank
                    if (food?.open?.isBlank() != true) addDetailCount()
                    // Food is the only type that adds a payment row, which bindPayment later
                    // fills.
                    if (food?.payment?.isNotEmpty() == true) addPaymentCount()
                    if (food?.price?.isBlank() != true) addDetailCount()
                    // Example: with facilities and payment both non-empty and wongnai null, this
                    // gives facCount 1, payCount 1 and tvCount 1, so getItemCount returns 4.
                    if (food?.wongnai?.isBlank() != true) addTvCount()
                }
                "travel" -> {
                    // Travel fields only feed the detail list, so a travel place shows just row 0.
                    exCon.travel?.let {
                        if (!it.email.isNullOrBlank()) addDetailCount()
                        if (!it.tel.isNullOrBlank()) addDetailCount()
                        if (!it.website.isNullOrBlank()) addDetailCount()
                        if (!it.open.isNullOrBlank()) addDetailCount()
                        if (!it.price.isNullOrBlank()) addDetailCount()
                    }
                }
                else -> if (exCon.type?.lowercase()?.startsWith("fuel") == true) {
                    // A non-empty fuel list adds a single facility row, which bindTypeRcv draws as
                    // a two-column grid.
                    this.extraContent?.fuel.let {
                        if (it?.fuel?.isNotEmpty() == true) addRcvCount()
                    }

                }

            }
        }
        // A full refresh is used because the row count and the type of every row can change
        // together.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The result is one fixed picture row plus the counted rows. Null content still yields the
        // one picture row, and detail fields add nothing here because they sit inside row 0.
        return extraContent?.run {
            1 + tvCount + facCount + payCount
        } ?: 1
    }

    // Rows: picture pager, facility lists, payment lists, then text rows
    override fun getItemViewType(position: Int):Int {
        // Example with facCount 1, payCount 1 and tvCount 1: position 0 is TYPE_PICTURE, 1 falls
        // in [1, 2) for facilities, 2 in [2, 3) for payment, and 3 in [3, 4) for text. Both list
        // kinds return TYPE_RCV because they share one layout.
        return extraContent?.run{
            if(position == 0)
                TYPE_PICTURE
            else if(facCount+1 >  position && 1 <= position)
                TYPE_RCV
            else if(facCount+payCount+1 > position  && facCount+1 <= position)
                TYPE_RCV
            else if(facCount+tvCount+payCount+1 > position  && facCount+payCount+1 <= position)
                TYPE_TEXT_VIEW
            else
                0
        } ?: TYPE_EMPTY
    }

    override fun onBindViewHolder(holder: BottomSheetViewHolder, position: Int) {
        // The lookup is nullable because not every inflated layout has to contain the report
        // button. It is wired on every bind, so a recycled holder keeps the callback.
        holder.itemView.findViewById<Button>(R.id.btn_report_ext)?.onSingleClick {
            onOpenFeedback()
        }
        // These are the same ranges as getItemViewType, but the TYPE_RCV span is split: the
        // facility range calls bindTypeRcv and the payment range calls bindPayment. With null
        // content the holder still gets bindTypeImgViewPager, which then takes its fallback
        // branch.
        extraContent?.let {
            if (position == 0) {
                holder.bindTypeImgViewPager()
            } else if (facCount + 1 > position && 1 <= position) {
                holder.bindTypeRcv()
            }else if (facCount + 1 + payCount > position && facCount + 1 <= position){
                holder.bindPayment()
            }
            else if (facCount + 1 + payCount + tvCount > position && facCount + 1 + payCount <= position) {
                holder.bindTypeTv()
            }
        } ?: holder.bindTypeImgViewPager()
    }
    /**
     * Each of these helpers adds one to its counter, and they are only called from countView after
     * the reset.
     */
    private fun addPaymentCount(){
        payCount += 1
    }
    private fun addTvCount() {
        tvCount += 1
    }

    private fun addRcvCount() {
        facCount += 1
    }

    private fun addDetailCount() {
        detailCount += 1
    }

    /**
     * The holder is inner, so its bind methods read the adapter's extraContent, type and
     * onOpenFeedback directly and always reflect the content at bind time rather than when the
     * holder was created.
     */
    inner class BottomSheetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The adapter that owns this holder, for the bind helpers outside this file.
        val adapter get() = this@BottomSheetExAdapter



        /**
         * Fills a link row: hotels use the booking link and foods the wongnai link, each with an
         * icon looked up by drawable name and a button label from string resources. An empty link
         * binds nothing in this method.
         */
        fun bindTypeTv() {

            val cw = ContextWrapper(itemView.context)
            itemView.findViewById<Button>(R.id.btn_report_ext).onSingleClick { onOpenFeedback() }

            when (extraContent?.type?.lowercase()) {
                "hotel" -> {
                    // With these keys setHtmlText does not set the row text. It installs the
                    // button click that opens the link as a URI, and it sets the icon and the tag.
                    extraContent?.hotel?.agoda?.takeIf { it.isNotEmpty() }?.let {
                        setHtmlText(
                            it,
                            ContextCompat.getDrawable(
                                itemView.context,
                                AndroidResources(itemView.context).getIdenDrawable("agoda")
                            ),
                            null, "agoda"
                        )
                        itemView.findViewById<Button>(R.id.btn_sheet_item)
                            .setText(cw.getString(R.string.btn_agoda_booking))
                    }
                }
                "food" -> {
                    extraContent?.food?.wongnai?.takeIf { it.isNotEmpty() }?.let {
                        setHtmlText(
                            it,
                            ContextCompat.getDrawable(
                                itemView.context,
                                AndroidResources(itemView.context).getIdenDrawable("wongnai")
                            ),
                            null, "wongnai"
                        )
                        itemView.findViewById<Button>(R.id.btn_sheet_item)
                            .setText(cw.getString(R.string.btn_view_wongnai))
                    }
                }
            }
        }

        /**
         * Fills row 0 for the content type: the picture pager, the page counter, the detail list,
         * the hotel rating and the description. Visibilities are set in both directions, so a
         * rebind after setExtraContent does not keep views shown for the previous content.
         */
        fun bindTypeImgViewPager() {

            val cw = ContextWrapper(itemView.context)

            itemView.findViewById<Button>(R.id.btn_report_ext).onSingleClick { onOpenFeedback() }

            when (extraContent?.type?.lowercase()) {
                "hotel" -> {

                    // takeIf yields null for a non-empty list, so it goes to the run branch. A null
                    // or empty list shows the single default picture.
                    extraContent?.hotel?.pictures.orEmpty().takeIf { it.isEmpty() }?.let {
                        // With no pictures, the pager gets a single drawable name built from the
                        // raw type, for example default_hotel. The counter is hidden because there
                        // is nothing to page through.
                        itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter = BtsExImgViewPager(itemView.context,arrayOf("default_" + extraContent?.type))
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout)?.visibility = View.GONE

                    } ?: run {

                        itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter = BtsExImgViewPager(itemView.context,extraContent?.hotel?.pictures)
                        // The counter shows the current page plus one over the picture count, for
                        // example 1/4 on the first of four pictures.
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout).text = "${itemView.findViewById<ViewPager>(R.id.pvg_ext_pic).currentItem + 1}/${extraContent?.hotel?.pictures?.size}"
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout).visibility = View.VISIBLE
                    }

                    // The detail list is hidden only when check-in, check-out, website, tel and
                    // email are all null or empty. Otherwise a new BottomSheetDetailListAdapter is
                    // built from the whole content and shown as a vertical list.
                    if (extraContent?.hotel?.checkOut.isNullOrEmpty() && extraContent?.hotel?.checkIn.isNullOrEmpty()
                        && extraContent?.hotel?.website.isNullOrEmpty() && extraContent?.hotel?.tel.isNullOrEmpty()
                        && extraContent?.hotel?.email.isNullOrEmpty()) {
                        itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail).visibility =View.GONE
                    } else {
                        extraContent?.let{
                            val btsDetailAdapter = BottomSheetDetailListAdapter(it)
                            itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail).apply {
                                layoutManager = LinearLayoutManager(itemView.context,RecyclerView.VERTICAL,false)
                                adapter = btsDetailAdapter
                                visibility = View.VISIBLE
                            }
                        }
                    }

                    // Any non-null rating is shown as its toString text. The hotel branch always
                    // hides the description view below.
                    if (extraContent?.hotel?.hotelRating != null) {
                        itemView.findViewById<TextView>(R.id.tv_hotel_rating)?.apply {
                           text = extraContent?.hotel?.hotelRating.toString()
                           visibility = View.VISIBLE
                        }

                    } else {
                        itemView.findViewById<TextView>(R.id.tv_hotel_rating)?.visibility = View.GONE
                    }

                    itemView.findViewById<TextView>(R.id.tv_place_detail)?.visibility = View.GONE

                }
                "food" ->{
                    extraContent?.food?.pictures.orEmpty().takeIf { it.isEmpty() }?.let{
                        itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter = BtsExImgViewPager(itemView.context,arrayOf("default_" + extraContent?.type))
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout)?.visibility = View.GONE
                    }?:run {
                        itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter =BtsExImgViewPager(itemView.context,extraContent?.food?.pictures)
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout).text = "${itemView.findViewById<ViewPager>(R.id.pvg_ext_pic).currentItem + 1}/${extraContent?.food?.pictures?.size}"
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout).visibility = View.VISIBLE
                    }

                    if (extraContent?.food?.open.isNullOrEmpty() && extraContent?.food?.price.isNullOrEmpty()
                        && extraContent?.food?.email.isNullOrEmpty() && extraContent?.food?.website.isNullOrEmpty()
                        && extraContent?.food?.tel.isNullOrEmpty()) {
                        itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail)?.visibility =View.GONE
                    } else {
                        extraContent?.let{
                            val btsDetailAdapter = BottomSheetDetailListAdapter(it)
                            itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail)?.apply {
                                layoutManager = LinearLayoutManager(itemView.context,RecyclerView.VERTICAL,false)
                                adapter = btsDetailAdapter
                                visibility = View.VISIBLE
                            }
                        }
                    }

                    // Only an exactly empty string hides the description. A null detail passes
                    // this check and is set as the text.
                    if (extraContent?.food?.detail != "") {
                        itemView.findViewById<TextView>(R.id.tv_place_detail)?.apply {
                            text = extraContent?.food?.detail
                            visibility = View.VISIBLE
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_place_detail)?.visibility = View.GONE
                    }


                    // Food content never shows the hotel rating view.
                    itemView.findViewById<TextView>(R.id.tv_hotel_rating)?.visibility = View.GONE
                }

                "travel" -> {
                    extraContent?.travel?.pictures.orEmpty().takeIf { it.isEmpty() }?.let {
                        // Travel falls back to the fixed default_attraction picture instead of a
                        // name built from the type.
                        itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter =
                            BtsExImgViewPager(itemView.context, arrayOf("default_attraction"))
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout)?.visibility = View.GONE
                    } ?: run {
                        itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter =
                            BtsExImgViewPager(itemView.context, extraContent?.travel?.pictures)
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout).text = "${itemView.findViewById<ViewPager>(R.id.pvg_ext_pic).currentItem + 1}/${extraContent?.travel?.pictures?.size}"
                        itemView.findViewById<TextView>(R.id.tv_ext_img_amout).visibility = View.VISIBLE
                    }

                    if (extraContent?.travel?.open.isNullOrEmpty()
                        && extraContent?.travel?.price.isNullOrEmpty()
                        && extraContent?.travel?.email.isNullOrEmpty()
                        && extraContent?.travel?.website.isNullOrEmpty()
                        && extraContent?.travel?.tel.isNullOrEmpty()) {
                            itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail).visibility =View.GONE
                        } else {
                            extraContent?.let{
                                val btsDetailAdapter = BottomSheetDetailListAdapter(it)
                                itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail)
                                    ?.apply {
                                    layoutManager = LinearLayoutManager(itemView.context,RecyclerView.VERTICAL,false)
                                    adapter = btsDetailAdapter
                                    visibility = View.VISIBLE
                                }
                            }
                        }


                    if (extraContent?.travel?.detail != "") {
                        itemView.findViewById<TextView>(R.id.tv_place_detail)?.apply {
                            text = extraContent?.travel?.detail
                            visibility = View.VISIBLE
                        }

                    } else {
                        itemView.findViewById<TextView>(R.id.tv_place_detail)?.visibility =View.GONE
                    }

                    itemView.findViewById<TextView>(R.id.tv_hotel_rating)?.visibility = View.GONE
                }
                else -> {

                    // Fuel-like types show their own pictures, with a detail list driven by email,
                    // tel and website only.
                    if(extraContent?.type?.lowercase()?.startsWith("fuel") == true){
                        extraContent?.fuel?.pictures.orEmpty().takeIf { it.isEmpty() }?.let {
                            itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter =
                            BtsExImgViewPager(itemView.context, arrayOf("default_" + extraContent?.type))
                            itemView.findViewById<TextView>(R.id.tv_ext_img_amout)?.visibility = View.GONE
                        } ?: run {
                            itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter =
                                BtsExImgViewPager(itemView.context, extraContent?.fuel?.pictures)
                            itemView.findViewById<TextView>(R.id.tv_ext_img_amout).text = "${itemView.findViewById<ViewPager>(R.id.pvg_ext_pic).currentItem + 1}/${extraContent?.fuel?.pictures?.size}"
                            itemView.findViewById<TextView>(R.id.tv_ext_img_amout).visibility = View.VISIBLE
                        }

                        if (extraContent?.fuel?.email.isNullOrEmpty() &&
                            extraContent?.fuel?.tel.isNullOrEmpty() && extraContent?.fuel?.website.isNullOrEmpty()) {
                            itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail).visibility =View.GONE
                        } else {
                            extraContent?.let{
                                val btsDetailAdapter = BottomSheetDetailListAdapter(it)
                                itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail)
                                    ?.apply {
                                        layoutManager = LinearLayoutManager(itemView.context,RecyclerView.VERTICAL,false)
                                        adapter = btsDetailAdapter
                                        visibility = View.VISIBLE
                                    }
                            }
                        }


                    } else{
                        // Unknown types and null content only show a default picture. The
                        // constructor's type wins over the content type, and when both are null
                        // the string template produces default_null.
                        if (type != null) {
                            itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter =
                                BtsExImgViewPager(itemView.context, arrayOf("default_$type"))
                        } else {
                            itemView.findViewById<ViewPager>(R.id.pvg_ext_pic)?.adapter = BtsExImgViewPager(itemView.context, arrayOf("default_${extraContent?.type}"))
                        }

                        itemView.findViewById<RecyclerView>(R.id.rcv_ext_detail)?.visibility = View.GONE
                    }



                    // This is reached for fuel and for every other unrecognised type, so neither
                    // shows a description or a rating.
                    itemView.findViewById<TextView>(R.id.tv_place_detail)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_hotel_rating)?.visibility = View.GONE


                }
            }
        }

        /**
         * Fills a facility row. Hotels and foods show a titled six-column grid of facilities,
         * while fuel-like types hide the title and divider and use a two-column grid of fuel
         * entries. BottomSheetExFacAdapter receives the list in the argument slot for its kind,
         * with the other two slots null.
         */
        fun bindTypeRcv() {
            val cw = ContextWrapper(itemView.context)

            itemView.findViewById<Button>(R.id.btn_report_ext).onSingleClick { onOpenFeedback() }

            when(extraContent?.type?.lowercase()) {
                "hotel" ->{
                    itemView.findViewById<TextView>(R.id.tv_fac_name)?.text = cw.getString(R.string.facility)
                    itemView.findViewById<TextView>(R.id.tv_fac_name)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider_faclist)?.visibility = View.VISIBLE
                    itemView.findViewById<RecyclerView>(R.id.rcv_fac_list).apply {
                        layoutManager = GridLayoutManager(itemView.context,6)
                        adapter = BottomSheetExFacAdapter(extraContent?.hotel?.facilities,null,null)
                    }
                }

                "food" ->{
                    itemView.findViewById<TextView>(R.id.tv_fac_name)?.text = cw.getString(R.string.facility)
                    itemView.findViewById<TextView>(R.id.tv_fac_name)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider_faclist)?.visibility = View.VISIBLE
                    itemView.findViewById<RecyclerView>(R.id.rcv_fac_list)
                        ?.layoutManager = GridLayoutManager(itemView.context,6)
                    itemView.findViewById<RecyclerView>(R.id.rcv_fac_list)?.apply {
                        adapter = BottomSheetExFacAdapter(extraContent?.food?.facilities,null,null)
                    }

                }
                else -> if (extraContent?.type?.lowercase()?.startsWith("fuel") == true) {
                    itemView.findViewById<TextView>(R.id.tv_fac_name).visibility = View.GONE
                    itemView.findViewById<View>(R.id.divider_faclist).visibility = View.GONE

                    itemView.findViewById<RecyclerView>(R.id.rcv_fac_list)?.layoutManager = GridLayoutManager(itemView.context,2)
                    itemView.findViewById<RecyclerView>(R.id.rcv_fac_list)?.apply {
                        adapter = BottomSheetExFacAdapter(null,extraContent?.fuel?.fuel,null)
                    }

                }
            }
        }

        /**
         * Fills the payment row, which only food content produces in countView. It reuses the
         * facility-list layout with a payment title and a five-column grid, and passes the payment
         * list as the third argument. Other types leave the row untouched.
         */
        fun bindPayment() {
            val cw = ContextWrapper(itemView.context)
            itemView.findViewById<Button>(R.id.btn_report_ext).onSingleClick { onOpenFeedback() }
            when(extraContent?.type?.lowercase()){
                "food" ->{
                    itemView.findViewById<TextView>(R.id.tv_fac_name)?.text = cw.getString(R.string.payment)
                    itemView.findViewById<TextView>(R.id.tv_fac_name)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider_faclist)?.visibility = View.VISIBLE
                    itemView.findViewById<RecyclerView>(R.id.rcv_fac_list)?.layoutManager = GridLayoutManager(itemView.context,5)
                    itemView.findViewById<RecyclerView>(R.id.rcv_fac_list)?.apply {
                        adapter = BottomSheetExFacAdapter(null,null,extraContent?.food?.payment)
                    }
                }
            }
        }
        /**
         * Applies one row's behaviour according to the key. Only checkin and open set the row
         * text. Tel and email make the text tappable, and agoda, wongnai and website make the row
         * button open the value as a URI. Every key then gets the start and end icons, 50 px icon
         * padding and the key as the view tag.
         */
        private fun setHtmlText(
            itemName: String,
            leftDrawale: Drawable?,
            rightDrawabel: Drawable?,
            key: String
        ) {
            var value = ""
            if (key == "checkin")
                itemView.findViewById<TextView>(R.id.tv_sheet_item)?.text = itemName.toSpanned()

            if (key == "tel") {
                itemView.findViewById<TextView>(R.id.tv_sheet_item).setBackground(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.style_listview_group_touch
                    )
                )
                itemView.findViewById<TextView>(R.id.tv_sheet_item)
                    .setOnClickListener {
                        // ACTION_DIAL only prefills the number in the dialer; it does not place
                        // the call.
                        itemView.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$itemName")))
                    }


            }
            if (key == "email") {
                itemView.findViewById<TextView>(R.id.tv_sheet_item).setBackground(
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.style_listview_group_touch
                    )
                )
                itemView.findViewById<TextView>(R.id.tv_sheet_item)
                    .setOnClickListener {
                        // ACTION_SENDTO with a mailto URI hands the address to an app that handles
                        // mailto links.
                        itemView.context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$itemName")))
                    }
            }
            if (key == "open") {


                // Each prefix test pairs a Thai word with its English counterpart, and matching is
                // case-sensitive. Example: open 10:00 - 22:00 splits into open, 10:00, -, 22:00.
                // The first word is wrapped in green font markup and the rest is rebuilt into
                // value with a leading space.
                if (itemName.startsWith("เปิด") || itemName.startsWith("open")) {
                    val detailText = itemName.split(" ")
                    for (i in 1 until detailText.size)
                        value += " " + detailText[i]
                    itemView.findViewById<TextView>(R.id.tv_sheet_item)?.text =
                        "<font color=\"green\">${detailText[0]}</font> $value".toSpanned()

                } else if (itemName.startsWith("ปิด") || itemName.startsWith("closed")) {
                    val detailText = itemName.split(" ")
                    for (i in 1 until detailText.size)
                        value += " " + detailText[i]
                    itemView.findViewById<TextView>(R.id.tv_sheet_item)?.text =
                        "<font color=\"red\">${detailText[0]}</font> $value".toSpanned()
                } else {
                    itemView.findViewById<TextView>(R.id.tv_sheet_item)?.text = itemName
                }
            }
            if (key == "agoda" || key == "wongnai" || key == "website") {
                itemView.findViewById<Button>(R.id.btn_sheet_item)
                    .setOnClickListener {
                        itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(itemName)))
                    }
            }


            // Relative drawables put the left icon at the start and the right icon at the end, so
            // they swap sides in right-to-left layouts.
            itemView.findViewById<TextView>(R.id.tv_sheet_item)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    leftDrawale,
                    null,
                    rightDrawabel,
                    null
                )
            itemView.findViewById<TextView>(R.id.tv_sheet_item).setCompoundDrawablePadding(50)
            itemView.findViewById<TextView>(R.id.tv_sheet_item).setTag(key)


        }
    }

}
