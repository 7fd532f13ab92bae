/*
 * Drives a RecyclerView for a place-search screen from a string state. In FINISH it lists place
 * results with distance, name, address and category icon. In TEXT_CHANGED it lists suggestions: at
 * most one matched category tag, up to three recent searches, favourite places, then autosuggest
 * strings. Callers feed data through the setters and then switch state with setState, which
 * refreshes the list; count, view type and binding all branch on that state. Typing goes through
 * getFilter, whose CustomFilter computes matches off the main thread and hands them back in
 * publishResults; taps are reported through SearchListener.
 */
package th.co.midetec.nostramap.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.customview.FirstShadowOutlineProvider
import th.co.midetec.nostramap.customview.LastShadowOutlineProvider
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.toBlackString
import th.co.midetec.nostramap.extension.toSpanned
import th.co.midetec.nostramap.extension.unBlackString
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.MUnit
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.highLightText
import java.util.Locale

/**
 * listener, resultSet, catResource and recentList are lateinit, so reading them before
 * setListener, setResultList, setRecentList or setLastCatCode has run throws
 * UninitializedPropertyAccessException.
 */
class SearchResultAdapter : RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder>(), Filterable {

    var isFav: Boolean = false
    private lateinit var listener: SearchListener
    /**
     * Recent searches that matched the last filter run; only the first three of them become rows
     * in TEXT_CHANGED.
     */
    private var filterList = arrayListOf<String>()
    /**
     * Read once when the adapter is built, so a later change of the default locale does not switch
     * the row language.
     */
    private var isthai = Locale.getDefault().language == "th"
    private lateinit var resultSet: List<IdenResult>
    private lateinit var catResource: ArrayList<CatSearch>
    /**
     * Holds at most one category, set in publishResults; when it is non-empty, that category takes
     * row 0 of the suggestion list.
     */
    private var matchedTagList = mutableListOf<CatSearch>()
    private lateinit var recentList: ArrayList<String>
    private var autoSearchList = mutableListOf<String>()
    /**
     * Display strings here and places in favoritePlaceList share indexes; the row click maps a
     * favourite row to its place through that index, so the two lists are filled and cleared
     * together.
     */
    private var favoriteList = mutableListOf<String>()
    private var favoritePlaceList = mutableListOf<TempPlace>()
    /**
     * Used to mark autosuggest strings in setAutoSearchList and to highlight bound rows, so it
     * must be set before setAutoSearchList for the strings to use the current keyword.
     */
    private var recentKeyWord = ""
    private var lastCatCode: ArrayList<String>? = null
    /**
     * Compared against LIST_STATE entries; a value that matches none of them makes getItemCount
     * return 0.
     */
    var currentState: String = "IDLE"
    var searchType: SearchType = SearchType.NONE

    companion object {

        /**
         * Code refers to these by index (1 LOADING, 2 FINISH, 3 TEXT_CHANGED, 4 RESULT_NOT_FOUND),
         * so reordering or inserting entries changes the branch each state takes.
         */
        val LIST_STATE = arrayListOf("IDLE", "LOADING", "FINISH", "TEXT_CHANGED", "RESULT_NOT_FOUND")

    }

    /**
     * Refreshes the whole list, because item count, view types and binding are all derived from
     * currentState.
     */
    fun setState(state : String){
        currentState = state
        notifyDataSetChanged()
    }

    /**
     * Does not refresh; the new mode affects view types and result-row shapes from the next
     * refresh on.
     */
    fun setSearchMode(searchType : SearchType){
        this.searchType=searchType
    }

    fun setFavourite(isFav : Boolean){
        this.isFav = isFav
    }

    fun getState() : String{
        return currentState
    }

    /**
     * Types 0 and 3 share the recent-item layout, 1 is the loading row and 2 the place-result row;
     * any other type, such as 4, gets a bare View with no layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.search_recent_item, parent, false)
                SearchViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.search_loading_item, parent, false)
                SearchViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.search_item_textview, parent, false)
                SearchViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.search_recent_item, parent, false)
                SearchViewHolder(view)
            }

            else -> {

                return SearchViewHolder(View(parent.context))

            }


        }
    }

    /**
     * In TEXT_CHANGED the count is the tag row if present, recent matches capped at three, then
     * all favourites and autosuggest entries. Example: a tag, five recent matches, two favourites
     * and four suggestions give 1 + 3 + 2 + 4 = 10. LOADING, IDLE, RESULT_NOT_FOUND and unknown
     * states have no rows.
     */
    override fun getItemCount(): Int {


        return when (this.getState()){

            LIST_STATE[1] -> 0
            // resultSet is lateinit, so setResultList must run before the state becomes FINISH.
            LIST_STATE[2] -> resultSet.size
            LIST_STATE[3] -> {

                if (!matchedTagList.isNullOrEmpty()) {
                    when {
                        filterList.size <= 3 ->{
                            1 + filterList.size + favoriteList.size + autoSearchList.size
                        }
                        else -> {
                            3 + 1 + favoriteList.size + autoSearchList.size
                        }
                    }
                } else {
                    when {
                        filterList.size <=3 -> {
                            filterList.size + favoriteList.size +autoSearchList.size
                        }
                        else -> {
                            3 + favoriteList.size +autoSearchList.size
                        }
                    }
                }
            }

            else -> 0

        }

    }

    /**
     * FINISH, TEXT_CHANGED and RESULT_NOT_FOUND fix the type by state alone; in other states
     * route-search modes always use type 0, and other modes use type 4 only for the last position.
     */
    override fun getItemViewType(position: Int): Int {

        return when (getState()) {
            LIST_STATE[2] ->2
            LIST_STATE[3] ->3
            LIST_STATE[4] -> 4
            else -> {
                if (searchType == SearchType.ROUTE_SEARCH_START ||
                    searchType == SearchType.ROUTE_SEARCH_DESTINATION ||
                    searchType == SearchType.ROUTE_CURRENT
                ){
                    0
                }else{
                    if (position == itemCount - 1){
                        4
                    }else{
                        0
                    }
                }
            }
        }
    }

    /**
     * Writes the view type and position as decimal digits side by side and parses that: type 3 at
     * position 12 gives "312", so 312.
     */
    override fun getItemId(position: Int): Long {
        return String.format("%d%d",getItemViewType(position),position).toLong()
    }


    /**
     * Only FINISH and TEXT_CHANGED bind data; in other states holders are left as inflated.
     */
    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {

        when(getState()){
            LIST_STATE[2] ->holder.bindResultView(holder.adapterPosition)
            LIST_STATE[3] ->holder.bindTextChangeView(position)
        }

    }

    fun setListener(listener: SearchListener) {
        this.listener = listener
    }

    /**
     * Does not refresh; the results show after the next setState call.
     */
    fun setResultList(resultSet: List<IdenResult>) {
        this.resultSet = resultSet
    }

    /**
     * The filter reads this list on its worker thread and, for a blank query, hands this same list
     * back as filterList.
     */
    fun setRecentList(recentList: ArrayList<String>) {
        this.recentList = recentList
    }

    /**
     * catResource is the category table the filter searches for a tag; it must be set before the
     * first filter run.
     */
    fun setLastCatCode(lastCatList: ArrayList<String>, catList: ArrayList<CatSearch>) {
        lastCatCode = lastCatList
        catResource = catList
    }

    override fun getFilter(): Filter {
        return CustomFilter()
    }

    inner class CustomFilter : Filter() {

        /** The results with the tag that they matched, so that both reach the main thread together. */
        private inner class TagFilterResults(val matchedTags: MutableList<CatSearch>) : FilterResults()

        /**
         * Runs on the Filter's worker thread. For a blank query the result is the whole recent
         * list; otherwise it is the recent entries containing the query, case-insensitively, each
         * passed through toBlackString with the query. A tag is looked up only for queries longer
         * than two characters: "caf" is checked against the tags, "ca" is not.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {

            val filterResults = TagFilterResults(mutableListOf())

            val filterPattern = constraint.toString().toLowerCase().trim()
            /**
             * Defaults to the full recent list and is replaced below when the query has text.
             */
            filterResults.count = recentList.size
            filterResults.values = recentList
            // Each run fills its own tag list, so a tag from an earlier query never carries over.
            // At most one tag is added, because the loop stops at the first hit.
            if (!constraint.isNullOrBlank()) {

                val filteredList = arrayListOf<String>()
                if (constraint.length > 2) {

                    // Categories are tried in catResource order; for each, the Thai tag is matched
                    // case-sensitively against the raw query first, then the English tag
                    // case-insensitively.
                    for (i in 0 until catResource.size) {

                        if (catResource[i].tag_th.contains(constraint)) {
                            filterResults.matchedTags.add(catResource[i])

                            break
                        } else if (catResource[i].tag_en.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterResults.matchedTags.add(catResource[i])
                            break
                        }
                    }
                }

                // Uses the untrimmed query, so leading or trailing spaces in it must also occur in
                // a recent entry for that entry to match.
                recentList.asSequence().filter { it.toLowerCase().contains(constraint.toString().toLowerCase()) }.forEach {
                    filteredList.add(toBlackString(it, constraint.toString()))
                }

                filterResults.count = filteredList.size
                filterResults.values = filteredList

            } else {
                // Blank or whitespace-only queries show every recent search.
                filterResults.count = recentList.size
                filterResults.values = recentList
            }

            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

            // Filter delivers this on the main thread after performFiltering. filterList and the
            // matched tag are only replaced here, and the count and binding read them after the
            // refresh.
            filterList = results?.values as ArrayList<String>
            // The cast holds because performFiltering always returns a TagFilterResults.
            matchedTagList = (results as TagFilterResults).matchedTags
            notifyDataSetChanged()

        }

    }

    /**
     * Only stored; it applies to later setAutoSearchList calls and to the next bind.
     */
    fun setRecentKeyWord(keyword: String) {
        recentKeyWord = keyword
    }

    /**
     * Replaces the autosuggest rows, converting each JSON element with toString and marking it
     * against the current recentKeyWord; it does not refresh the list.
     */
    fun setAutoSearchList(jsonArr: JSONArray) {
        autoSearchList.clear()
        for (i in 0 until jsonArr.length()) {
            autoSearchList.add(toBlackString(jsonArr.get(i).toString(), recentKeyWord))
        }
    }

    /**
     * Appends at most the first three places, keeping string and place at matching indexes; it
     * does not clear first, so a second call without clearFavoriteList adds up to three more of
     * each.
     */
    fun setFavoriteList(favList: List<TempPlace>,keyword: String){
        favList.forEachIndexed { index, tempPlace ->
            if (index < 3){
                favoriteList.add(toBlackString(tempPlace.name, keyword))
                favoritePlaceList.add(tempPlace)
            }
        }
    }

    fun clearAutoSearchList(){
        autoSearchList.clear()
    }
    /**
     * Both lists are cleared together so their indexes stay aligned.
     */
    fun clearFavoriteList(){
        favoriteList.clear()
        favoritePlaceList.clear()
    }


    /**
     * One holder type serves both result rows and suggestion rows; child views are looked up by id
     * on every bind, with ?. where a layout may lack the view.
     */
    inner class SearchViewHolder(private val item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        /**
         * Reads the row through adapterPosition. Distance 0.0 shows blank text and unit; below
         * 1000 it is rounded to whole metres, e.g. 742.6 shows "743" with MUnit.getM().
         */
        fun bindResultView(index: Int) {

            val km = item.findViewById<TextView>(R.id.tv_search_distance)
            var value = ""
            if (resultSet[adapterPosition].distance == 0.0) {
                value = ""
                item.findViewById<TextView>(R.id.tv_search_distance_unit).setText("")
                } else {
                if (resultSet[adapterPosition].distance < 1000) {
                    value = "${Math.round(resultSet[adapterPosition].distance)}"
                    item.findViewById<TextView>(R.id.tv_search_distance_unit).setText(MUnit.getM())
                } else {
                    // From 1000 up the value is divided by 1000 with one decimal, e.g. 1534.0
                    // shows "1.5" with MUnit.getKM(); String.format uses the default locale, so
                    // the decimal separator follows the device.
                    value = String.format("%.1f", resultSet[adapterPosition].distance / 1000)
                    item.findViewById<TextView>(R.id.tv_search_distance_unit).setText(MUnit.getKM())
                }
            }

            km.text = value
            //set custom layout at last position of layout
            if (adapterPosition == itemCount -1){

                // Every branch sets divider, background and outline together, because a recycled
                // holder would otherwise keep the shape of the row it last showed.
                item.findViewById<View>(R.id.search_item_tv_divider)?.visibility = View.GONE
                item.findViewById<ConstraintLayout>(R.id.cons_search_rest_item)?.background = ContextCompat.getDrawable(item.context,R.drawable.style_listview_group_touch_bottom_rounded_12)
                item.findViewById<ConstraintLayout>(R.id.cons_search_rest_item)?.outlineProvider = LastShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)

            }else{

                // Only in FAV_HOME and FAV_WORK modes does the first result get a rounded top; in
                // other modes it is shaped like a middle row.
                if (adapterPosition == 0 && (searchType == SearchType.FAV_HOME || searchType == SearchType.FAV_WORK)){
                    item.findViewById<View>(R.id.search_item_tv_divider)?.visibility = View.VISIBLE
                    item.findViewById<ConstraintLayout>(R.id.cons_search_rest_item)?.background = ContextCompat.getDrawable(item.context,R.drawable.style_listview_group_touch_top_rounded_12)
                    item.findViewById<ConstraintLayout>(R.id.cons_search_rest_item)?.outlineProvider = BottomShadowOutlineProvider(R.dimen.radius_rec, R.dimen.shadow_elevation_4)
                }else{
                    item.findViewById<View>(R.id.search_item_tv_divider)?.visibility = View.VISIBLE
                    item.findViewById<ConstraintLayout>(R.id.cons_search_rest_item)?.background = ContextCompat.getDrawable(item.context,R.drawable.style_listview_group_touch)
                    item.findViewById<ConstraintLayout>(R.id.cons_search_rest_item)?.outlineProvider = BottomShadowOutlineProvider(R.dimen.radius_rec, R.dimen.shadow_elevation_4)
                }
            }


            // Thai reads the _L fields and every other language the _E fields; the address joins
            // levels 3, 2 and 1 in that order with commas.
            if (isthai) {


                item.findViewById<TextView>(R.id.tv_search_name).text = resultSet[adapterPosition].name_L
                item.findViewById<TextView>(R.id.tv_search_address).text = "${resultSet[adapterPosition].adminLevel3_L}, ${resultSet[adapterPosition].adminLevel2_L}, ${resultSet[adapterPosition].adminLevel1_L}"


            } else {


                item.findViewById<TextView>(R.id.tv_search_name).text = resultSet[adapterPosition].name_E
                item.findViewById<TextView>(R.id.tv_search_address).text = "${resultSet[adapterPosition].adminLevel3_E}, ${resultSet[adapterPosition].adminLevel2_E}, ${resultSet[adapterPosition].adminLevel1_E}"

            }

            // Resolves the category code to a drawable id through AndroidResources.
            val icon = AndroidResources(item.context).getLongIconDrawableByName(resultSet[adapterPosition].catCode)
            item.findViewById<ImageView>(R.id.imv_search_icon).setImageResource(icon)


            // The listener gets the whole result list and the position at tap time, not at bind
            // time.
            item.findViewById<ConstraintLayout>(R.id.cons_search_rest_item)?.onSingleClick {
                listener.onSearchResultClick(resultSet, adapterPosition)
            }

        }

        /**
         * total is the index of the first favourite row: removing the favourite and autosuggest
         * counts from itemCount leaves the tag row plus the shown recent rows. Example: tag, five
         * recent matches, two favourites, four suggestions give itemCount 10 and total 4; rows 1
         * to 3 show filterList[0..2], rows 4 and 5 favoriteList[0..1], rows 6 to 9
         * autoSearchList[0..3].
         */
        fun bindTextChangeView(position: Int) {

            val total = itemCount - autoSearchList.size - favoriteList.size

            /** When the CustomFilter matched a POI category tag,
             * matchedTagList holds that category and it is shown as the first row. */
            if (!matchedTagList.isNullOrEmpty()) {

                item.findViewById<TextView>(R.id.tv_recent_item)?.apply {

                    when (adapterPosition) {
                        0 -> {
                            // The tag row hides the add-keyword button; every other branch sets it
                            // back to VISIBLE because the holder may be reused.
                            itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.GONE
                            item.findViewById<ImageView>(R.id.icon_recent_search)?.apply {

                                // catimg is looked up as a drawable name in the app package on
                                // each bind.
                                setImageResource(item.context.resources.getIdentifier(matchedTagList[0].catimg, "drawable", item.context.packageName))
                            }
                            val cat = if (isthai) matchedTagList[0].catname_th else matchedTagList[0].catname_en
                            // search_here is a format string that receives the category name in
                            // the current language.
                            text = String.format(item.context.getString(R.string.search_here), cat)
                        }

                        else -> {

                            if (filterList.isNotEmpty()) {
                                when {
                                    adapterPosition < total -> {
                                        itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                        // Offset by one because row 0 is the tag.
                                        text = toSpanned(filterList[adapterPosition - 1])
                                        item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_history)
                                        // With no keyword set, recent rows use black_70_percent
                                        // and no highlight; otherwise the lighter colour with the
                                        // keyword highlighted.
                                        if (recentKeyWord.isNullOrBlank()) setTextColor(ContextCompat.getColor(item.context, R.color.black_70_percent)) else {
                                            setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                            highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                                        }
                                    }
                                    favoriteList.isNotEmpty() && adapterPosition < total + favoriteList.size -> {
                                        itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                        text = toSpanned(favoriteList[adapterPosition - total])
                                        item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_fav)
                                        setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                        highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                                    }
                                    else -> {
                                        itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                        // Counts from the first autosuggest row, which sits at
                                        // itemCount minus the autosuggest count.
                                        text = toSpanned(autoSearchList[adapterPosition - (itemCount - autoSearchList.size)])
                                        item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_poi)
                                        setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                        highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                                    }
                                }

                            } else {
                                // With a tag and no recent matches, total is 1, so favourites
                                // start at row 1.
                                when {
                                    favoriteList.isNotEmpty() && adapterPosition < total + favoriteList.size -> {
                                        itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                        text = toSpanned(favoriteList[adapterPosition - total])
                                        item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_fav)
                                        setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                        highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                                    }
                                    else -> {
                                        itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                        text = toSpanned(autoSearchList[adapterPosition - (itemCount - autoSearchList.size)])
                                        item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_poi)
                                        setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                        highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                                    }
                                }
                            }

                        }
                    }

                }

            } else {

                item.findViewById<TextView>(R.id.tv_recent_item)?.apply {

                    // Without a tag, recent rows start at row 0, so filterList is indexed by
                    // position directly.
                    if (filterList.isNotEmpty()) {
                        when {
                            adapterPosition < total -> {
                                itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                text = toSpanned(filterList[adapterPosition])
                                item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_history)
                                if (recentKeyWord.isNullOrBlank())
                                    setTextColor(ContextCompat.getColor(item.context, R.color.black_70_percent))
                                else {
                                    setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                    highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                                }
                            }
                            favoriteList.isNotEmpty() && adapterPosition < total + favoriteList.size -> {
                                itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                text = toSpanned(favoriteList[adapterPosition - total])
                                item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_fav)
                                setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                            }
                            else -> {
                                itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                text = toSpanned(autoSearchList[adapterPosition - (itemCount - autoSearchList.size)])
                                item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_poi)
                                setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                            }
                        }
                    } else {
                        // With neither a tag nor recent matches, total is 0 and favourites start
                        // at row 0.
                        when {
                            favoriteList.isNotEmpty() && adapterPosition < total + favoriteList.size -> {
                                itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                text = toSpanned(favoriteList[adapterPosition - total])
                                item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_fav)
                                setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                            }
                            else -> {
                                itemView.findViewById<ImageButton>(R.id.imb_addky)?.visibility = View.VISIBLE
                                text = toSpanned(autoSearchList[adapterPosition - (itemCount - autoSearchList.size)])
                                item.findViewById<ImageView>(R.id.icon_recent_search)?.setImageResource(R.drawable.ic_search_poi)
                                setTextColor(ContextCompat.getColor(item.context, R.color.C4C4C4))
                                highLightText(itemView.findViewById(R.id.tv_recent_item), recentKeyWord)
                            }
                        }
                    }
                }
            }


            // Shapes the suggestion rows as one card: a single row is fully rounded, the first
            // gets a rounded top, the last a rounded bottom without divider, and the rest are
            // plain with a divider.
            when (itemCount) {

                1 -> {
                    item.background = ContextCompat.getDrawable(item.context, R.drawable.style_listview_group_touch_rounded_12)
                    item.findViewById<View>(R.id.recent_divider)?.visibility = View.GONE
                    item.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)
                }

                else -> {

                    when (adapterPosition) {

                        // Checked before 0, but with at least two rows the two cases never meet.
                        itemCount - 1 -> {

                            item.background = ContextCompat.getDrawable(item.context, R.drawable.style_listview_group_touch_bottom_rounded_12)
                            item.findViewById<View>(R.id.recent_divider)?.visibility = View.GONE
                            item.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.outlineProvider = LastShadowOutlineProvider(R.dimen.rounded_radius_12, R.dimen.shadow_elevation_4)

                        }

                        0 -> {

                            item.background = ContextCompat.getDrawable(item.context, R.drawable.style_listview_group_touch_top_rounded_12)
                            item.findViewById<View>(R.id.recent_divider)?.visibility = View.VISIBLE
                            item.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.outlineProvider = FirstShadowOutlineProvider(R.dimen.radius_rec, R.dimen.shadow_elevation_4)

                        }

                        else -> {
                            item.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.outlineProvider = BottomShadowOutlineProvider(R.dimen.radius_rec, R.dimen.shadow_elevation_4)

                            item.background = ContextCompat.getDrawable(item.context, R.drawable.style_listview_group_touch)
                            item.findViewById<View>(R.id.recent_divider)?.visibility = View.VISIBLE

                        }
                    }

                }
            }

            // Routes the add-keyword button to this holder's onClick.
            itemView.findViewById<ImageButton>(R.id.imb_addky)?.setOnClickListener(this)

            item.findViewById<ConstraintLayout>(R.id.cons_recent_search)?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {

                    when {

                        // With a tag, matchedTagList has one entry, so only position 0 passes;
                        // without one, size - 1 is -1 and no row passes. This case uses the
                        // position given at bind time, the others adapterPosition.
                        position <= matchedTagList.size - 1 -> {

                            listener.onRecentTagClick(matchedTagList[0])

                        }
                        // Recent and autosuggest rows first pass their text to addKeyword, then
                        // report onRecentItemItemClick.
                        adapterPosition < total -> {

                            itemPositionDecide()
                            listener.onRecentItemItemClick()

                        }
                        !favoriteList.isNullOrEmpty() && adapterPosition < total + favoriteList.size -> {

                            // A favourite row maps to the TempPlace at the same index, which
                            // relies on favoriteList and favoritePlaceList being filled together.
                            listener.onFavItemClick(favoritePlaceList[adapterPosition - total])


                        }
                        else -> {

                            itemPositionDecide()
                            listener.onRecentItemItemClick()

                        }
                    }

                }

            })

            // Applies the keyword highlight once more to whichever row was bound, the tag row
            // included.
            itemView.findViewById<TextView>(R.id.tv_recent_item)?.let { highLightText(it, recentKeyWord) }

        }

        /**
         * Only the add-keyword button id is handled; clicks from any other view are ignored.
         */
        override fun onClick(v: View?) {

            when (v?.id) {
                R.id.imb_addky -> {
                    itemPositionDecide()
                }
            }

        }

        /**
         * Row 0 with a matched tag sends the category name in the current language; every other
         * row sends its displayed text passed through unBlackString.
         */
        internal fun itemPositionDecide() {

            when (adapterPosition) {
                0 -> {
                    if (matchedTagList.isNotEmpty()) {
                        if (isthai) listener.addKeyword(matchedTagList[0].catname_th) else listener.addKeyword(matchedTagList[0].catname_en)
                    } else {
                        listener.addKeyword(unBlackString(item.findViewById<TextView>(R.id.tv_recent_item)?.text.toString()))
                    }
                }
                else -> {

                    listener.addKeyword(unBlackString(item.findViewById<TextView>(R.id.tv_recent_item)?.text.toString()))
                }
            }
        }
    }
}
