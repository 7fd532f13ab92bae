/*
 * Shows the category picker as a vertical list and turns a tapped category into a map search. The
 * presenter is handed in through setPresenter. onStart then calls its start, which sends the list
 * back through showCatList, and passes on the MapListener captured in onAttach. Before building
 * the adapter, showCatList may add an extra "Other" group for feedback callers. Category taps and
 * the toolbar home button go back to the host activity as MapListener calls, and the arguments
 * bundle from newInstance picks the feedback mode and whether the safe area shows.
 */
package th.co.midetec.nostramap.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.repository.CatGroup

class SearchCatFragment : AbsBaseFragment(), SearchCatContract.View , View.OnClickListener, CategorySearchAdapter.OnGroupListener {

    /**
     * Set from outside through setPresenter; while it is null, onStart skips both presenter calls,
     * including the listener hand-off.
     */
    private var presenter: SearchCatPresenter? = null
    /**
     * Set in onAttach and cleared in onDetach; every callback to the host activity goes through
     * it.
     */
    private var listener: MapListener? = null
    private var mCatList : ArrayList<CatGroup>? = null
    private lateinit var adapter : CategorySearchAdapter
    /**
     * Looked up by tag once, when the view is created; whether it exists decides the adapter's
     * see-more flag in showCatList.
     */
    private var selectCategoryFragment : Fragment? = null

    private var lang = ""

    override fun setPresenter(searchCatPresenter: SearchCatPresenter) {
        presenter = searchCatPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_cat_rcv, container, false)
        initInstance(view)
        initLang()
        return view
    }

    /**
     * Keeps Thai when the default locale is Thai; any other language replaces the process-wide
     * default locale with English, which changes locale-dependent behaviour everywhere in the app,
     * not just here.
     */
    private fun initLang(){
        val current = Locale.getDefault()
        lang = if(current.language == "th"){
            Locale("th").language
        }else{
            val locale = Locale("en")
            Locale.setDefault(locale)
            Locale("en").language
        }
    }

    private fun initInstance(rootView: View){
        val activity1 = activity as AppCompatActivity
        val toolbar = rootView.findViewById<Toolbar>(R.id.search_cat_toolbar)
        selectCategoryFragment = requireActivity().supportFragmentManager.findFragmentByTag("SELECT_CAT_FRAGMENT")
        // The fragment's own toolbar becomes the activity's action bar, so the supportActionBar
        // calls below style this toolbar.
        activity1.setSupportActionBar(toolbar)

        activity1.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity1.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity1.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        activity1.supportActionBar?.title = contextWrapper.getStringResource(
            R.string.category
        )
        // setPadding takes raw pixels, so these offsets do not scale with screen density.
        toolbar.setPadding(0,16,0,24)
        toolbar.setTitleTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.text_profile_color
            ))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no tag argument, the method returns here and the safe area keeps the visibility set
        // in the layout.
        val tag = arguments?.getString(CAT_TAG_KEY) ?: return
        if(tag == FROM_FEEDBACK){
            val safeArea = requireView().findViewById<View>(R.id.safe_area)
            safeArea.goneView()
        }else{
            val safeArea = requireView().findViewById<View>(R.id.safe_area)
            safeArea.visibleView()
        }
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
        // The non-null assertion relies on onAttach having run, which by this point has either
        // stored a MapListener or thrown.
        presenter?.setListener(listener!!)
    }

    override fun showCatList(catList: ArrayList<CatGroup>) {
        val tag = arguments?.getString(CAT_TAG_KEY)
        if(tag != null){
            if(tag == FROM_FEEDBACK){
                // Feedback screens may offer an extra "Other" category
                val showOtherCat = arguments?.getString(SHOW_OTHER_CAT) ?: ""
                if(showOtherCat.isNotEmpty()){
                    val catSearch = CatSearch(9999,"Other","","อื่นๆ","Other","Other","Other","Other","Other","icon_cat_etc_black","Other","Other","","","")
                    // Added last, with no children; this changes the same list object the
                    // presenter cached, so group positions there include it too.
                    catList.add(CatGroup("Other", catSearch, ArrayList(), false, false))
                }
            }
        }
        mCatList = catList
        // See-more is hidden when no fragment tagged SELECT_CAT_FRAGMENT was found.
        val noShowSeeMore = selectCategoryFragment == null
        adapter = CategorySearchAdapter(requireContext(), catList, noShowSeeMore, currentLang)
        adapter.setGroupClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_search_cat)?.let {
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_search_cat)?.let {
            it.adapter = adapter
        }
    }

    companion object {
        const val CAT_TAG_KEY = "cat tag"
        const val FROM_FEEDBACK = "FROM_FEEDBACK"
        const val SHOW_OTHER_CAT = "show other cat"
        /**
         * A null tag is stored as null, so both onActivityCreated and showCatList read it as no
         * tag at all.
         */
        fun newInstance(tag : String? = null): SearchCatFragment {
            val fragment = SearchCatFragment()
            val bundle = Bundle()
            bundle.putString(CAT_TAG_KEY,tag)
            bundle.putString(SHOW_OTHER_CAT,SHOW_OTHER_CAT)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a MapListener makes attaching fail with a RuntimeException.
        listener =
            if (context is MapListener) {
                context
            } else
                throw RuntimeException("${context.toString()} must implement MapListener")
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onClick(v: View?) {
        // Only the up/home id pops the back stack; clicks from any other view are ignored.
        if(v?.id == android.R.id.home){
            listener?.popUpStack()
        }
    }

    /**
     * Searches by the tapped category's code, then pops this picker off the stack, in that order.
     */
    override fun onGroupClicklistener(catSearch: CatSearch) {
        listener?.searchByCat(catSearch.catCode)
        listener?.popUpStack()
    }
}
