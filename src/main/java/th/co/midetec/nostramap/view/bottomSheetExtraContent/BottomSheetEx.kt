/*
 * Drives the place-detail bottom sheet on the map screen. It binds the sheet's views once, then
 * fills the header, address, distance and list content for either an identified place or a feed
 * item, and turns button taps into listener callbacks or local favourite saves. setBottomSheet
 * must run before any other method, because every other method reads the lateinit views and the
 * behavior it assigns. hideProgressBar or setFeedItem then store the current IdenResult, FeedPoi,
 * primary key and VIEW_TYPE, and those fields decide what onClick, the favourite logic and
 * updateBottomSheet do later. One instance is cached per ContextWrapper through newInstance.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.Locale

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.customview.BottomSheetLockAble
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.extraContent.ExtraContent
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.Calculator
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService

/**
 * Implements both click listener interfaces itself, so every view registered in setBottomSheet
 * reports to one onClick and one onLongClick, which dispatch by view id.
 */
class BottomSheetEx (private val contextWrapper: ContextWrapper) : BottomSheetExSource, View.OnClickListener, View.OnLongClickListener {

    /**
     * Mode code from the last hideProgressBar or setFeedItem call. It picks the layout branch
     * there, decides which modes let taps expand the sheet (1, 4, 5), whether share uses the feed
     * (4), and whether the favourite button deletes instead of saving (3).
     */
    private var VIEW_TYPE = 0
    private lateinit var mBottomSheet: BottomSheetLockAble<View>
    private lateinit var sheetRecycler: RecyclerView
    internal var listener: BottomSheetListener? = null
    private lateinit var idenLocName: TextView
    private lateinit var idenLocAddress: TextView
    private lateinit var catCodeModel: CategoryCodeModel
    private lateinit var dialog: CopyDialog
    private var extraContent: ExtraContent? = null
    private var idenResult: IdenResult? = null
    private var feedResult: FeedPoi? = null
    /**
     * Key of the saved favourite. checkAndSaveFavorite uses it to delete from both the local
     * repository and favUtils in mode 3.
     */
    private var primaryKey = ""
    private lateinit var sheetChildLabel: CardView
    /**
     * Gates the expand and collapse taps on the label and expand button. setClickable sets it, and
     * setFeedItem forces it to true.
     */
    private var clickable = false
    /**
     * Gates the copy dialog on a long press of the label.
     */
    private var longClick = false
    private var peekHeight = 0
    private lateinit var navButton: ImageButton
    private lateinit var localRepo: LocalRepository
    private lateinit var btnFavorite: ImageButton
    private lateinit var constraintSheet: ConstraintLayout
    private lateinit var imbExpand: ImageButton
    private lateinit var imbShare: ImageButton
    private lateinit var adapter: BottomSheetExAdapter
    /**
     * Captured from the label's layout height the first time the sheet reaches collapsed; 0 means
     * it has not been captured yet.
     */
    private var sheetHeight = 0
    private lateinit var favUtils: FavoriteUtils
    private lateinit var tvDistance: TextView
    private lateinit var tvDistanceUnit: TextView
    private lateinit var idenDetailHeader: ConstraintLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var resources: AndroidResources



    /**
     * Callbacks to the host screen for actions this sheet cannot finish alone, such as routing,
     * sharing, feedback and sheet visibility changes.
     */
    interface BottomSheetListener {
        fun onShareFeed(feedResult: FeedPoi)
        fun onDbChange()
        /**
         * The favourite button calls this with "poi" in every mode except 3.
         */
        fun onFavouriteClick(params: String = "")
        fun onRoute(location: IdenResult)
        fun onShareClicked(idenResult: IdenResult?)
        fun openFeedBack(location: IdenResult?)
        fun onBottomSheetHidden()
        fun onBottomSheetCollapse()
        /**
         * Asks the host to identify a feed's location and calls onSuccess with the result. The nav
         * button uses it to route to a feed that has no identified place yet.
         */
        fun idenLocation(mFeed : FeedPoi, type: String = "", onSuccess: (idenResult : IdenResult)->Unit)
    }

     companion object {
        @Volatile
        private var INSTANCE : BottomSheetEx? = null
        private const val SAVE = "save"
        private const val FAVORITE = "Favorite"

        /**
         * Double-checked creation. The cached instance is returned only when it was built for the
         * very same ContextWrapper object, compared by identity. Any other wrapper gets a new
         * instance that replaces the cached one, so its state starts empty. The field is volatile,
         * so a write made inside the lock is seen by the unlocked first check.
         */
        fun newInstance(contextWrapper: ContextWrapper): BottomSheetEx {
            return INSTANCE?.takeIf { it.contextWrapper === contextWrapper } ?: synchronized(this) {
                INSTANCE?.takeIf { it.contextWrapper === contextWrapper } ?: BottomSheetEx(contextWrapper)
                    .also { INSTANCE = it }
            }
        }
    }

    /**
     * Requires setBottomSheet to have run, since mBottomSheet is lateinit.
     */
    fun lockBottomSheet() {
        mBottomSheet.setLock(true)
    }

    /**
     * mSheet must carry a BottomSheetBehavior, and the cast assumes that behavior is a
     * BottomSheetLockAble; any other type throws ClassCastException.
     */
    override  fun setBottomSheet(mSheet: View, dialog: CopyDialog, localRepo: LocalRepository, favUtils : FavoriteUtils) {
        mBottomSheet = BottomSheetBehavior.from(mSheet) as BottomSheetLockAble<View>
        sheetChildLabel = mSheet.findViewById(R.id.sheet_label)
        this.peekHeight = mBottomSheet.peekHeight
        // Hideable must be on before the sheet can be set to hidden below.
        mBottomSheet.isHideable = true
        tvDistance = mSheet.findViewById(R.id.tv_iden_distance)
        val consSheetLabel = mSheet.findViewById<ConstraintLayout>(R.id.cons_sheet_label)
        consSheetLabel.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_9,R.dimen.shadow_elevation_4)
        tvDistanceUnit = mSheet.findViewById(R.id.tv_iden_distance_unit)
        constraintSheet = mSheet.findViewById(R.id.cons_bottom_sheet)
        idenDetailHeader = sheetChildLabel.findViewById(R.id.iden_header)
        progressBar = sheetChildLabel.findViewById(R.id.progressBar_iden)
        idenLocName = sheetChildLabel.findViewById(R.id.iden_loc_name)
        imbExpand = mSheet.findViewById(R.id.imb_bs_expand)
        btnFavorite = mSheet.findViewById(R.id.imb_bs_fav)
        imbShare = mSheet.findViewById(R.id.imb_bs_share)
        idenLocAddress = sheetChildLabel.findViewById(R.id.iden_loc_address)
        sheetRecycler = mSheet.findViewById(R.id.sheet_main_rec)
        catCodeModel = CategoryCodeModel(contextWrapper)
        navButton = mSheet.findViewById(R.id.btn_nav_ext)
        navButton.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_22,R.dimen.shadow_elevation_10)

        sheetChildLabel.setOnClickListener(this)
        sheetChildLabel.setOnLongClickListener(this)
        btnFavorite.setOnClickListener(this)
        imbExpand.setOnClickListener(this)
        imbShare.setOnClickListener(this)
        navButton.setOnClickListener(this)
        // The sheet starts hidden only while no place name is shown, so binding again after
        // content has loaded leaves the sheet visible.
        if (idenLocName.text.isNullOrEmpty())
            mBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        resources = AndroidResources(contextWrapper)

        // Placeholder adapter with no content. The feedback callback reads idenResult when tapped,
        // so it always uses the current place.
        adapter = BottomSheetExAdapter(null, onOpenFeedback = { idenResult?.let { listener?.openFeedBack(it) } })
        sheetRecycler.adapter = adapter

        this.localRepo = localRepo
        this.favUtils = favUtils
        this.dialog = dialog
        // The dialog's vertical margin is taken from the peek height, so the dialog is set up only
        // after the behavior is read.
        this.dialog.setVerticalMargin(getPeekSize())
        this.dialog.createDialog()

        // One LayoutParams object is shared and mutated in onSlide. Reassigning it to the label
        // makes the view lay out again with the new margins.
        val lpm = sheetChildLabel.layoutParams as ConstraintLayout.LayoutParams
        // Margins are computed once here, not on every slide event.
        val sideMargin = resources.pixelToDp(8)
        val topMargin30 = resources.pixelToDp(30)

        mBottomSheet.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. Above 0.7 the sheet
                // gets an opaque background and a 30 top margin on the label; at 0.7 or below it
                // is transparent with no top margin.
                if (slideOffset > .7f) {
                    bottomSheet.setBackgroundColor(
                        ContextCompat.getColor(contextWrapper, R.color.tint_white_bg)
                    )
                    lpm.setMargins(sideMargin,topMargin30,sideMargin,0)
                    sheetChildLabel.layoutParams = lpm
                } else {
                    bottomSheet.setBackgroundColor(
                        ContextCompat.getColor(contextWrapper, android.R.color.transparent)
                    )
                    lpm.setMargins(sideMargin,0,sideMargin,0)
                    sheetChildLabel.layoutParams = lpm
                }
            }

            override fun onStateChanged(p0: View, state: Int) {
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    // The expand icon is swapped only when the button is visible, so modes that
                    // hide it keep whatever image they had.
                    if (imbExpand.visibility == View.VISIBLE)
                        imbExpand.setImageDrawable(ContextCompat.getDrawable(contextWrapper, R.drawable.ic_iden_close))
                } else if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Zero means the height is not yet captured, so only the first collapse
                    // records it.
                    if (sheetHeight == 0) {
                        sheetHeight = sheetChildLabel.layoutParams.height
                    }
                    if (imbExpand.visibility == View.VISIBLE)
                        imbExpand.setImageDrawable(ContextCompat.getDrawable(contextWrapper, R.drawable.ic_iden_view))
                    // Collapse and hide are both reported to the host; expansion is not.
                    listener?.onBottomSheetCollapse()
                } else if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    listener?.onBottomSheetHidden()
                }
            }
        })
    }

    fun setListener(listener: BottomSheetListener) {
        this.listener = listener
    }

    /**
     * Builds a comma-joined address, skipping fields equal to "". Other than the English admin
     * levels, which are skipped when null or empty, fields must be non-null, because
     * a null passes the != "" test and then the !! throws. List.toString gives "[12, Road,
     * 10110]", and stripping the brackets leaves "12, Road, 10110". Brackets inside a field are
     * removed as well.
     */
    private fun setLongDescription() {
        // The list holds Any? so that its toString produces the comma-joined text described above.
        val address = mutableListOf<Any?>()
        if (VIEW_TYPE != 2) {
            // Thai uses the local-language (_L) fields; every other language uses the English (_E)
            // admin levels with an emptiness check.
            if (MapActivity.lang == "th") {
                if (idenResult?.houseNo != "")
                    address.add(idenResult?.houseNo!!)
                if (idenResult?.adminLevel4_L != "")
                    address.add(idenResult?.adminLevel4_L!!)
                if (idenResult?.adminLevel3_L != "")
                    address.add(idenResult?.adminLevel3_L!!)
                if (idenResult?.adminLevel2_L != "")
                    address.add(idenResult?.adminLevel2_L!!)
                if (idenResult?.adminLevel1_L != "")
                    address.add(idenResult?.adminLevel1_L!!)
                if (idenResult?.postCode != "")
                    address.add(idenResult?.postCode!!)
            } else {
                if (idenResult?.houseNo != "")
                    address.add(idenResult?.houseNo!!)
                if (!idenResult?.adminLevel4_E.isNullOrEmpty())
                    address.add(idenResult?.adminLevel4_E!!)
                if (!idenResult?.adminLevel3_E.isNullOrEmpty())
                    address.add(idenResult?.adminLevel3_E!!)
                if (!idenResult?.adminLevel2_E.isNullOrEmpty())
                    address.add(idenResult?.adminLevel2_E!!)
                if (!idenResult?.adminLevel1_E.isNullOrEmpty())
                    address.add(idenResult?.adminLevel1_E!!)
                if (idenResult?.postCode != "")
                    address.add(idenResult?.postCode!!)
            }
            idenLocAddress.text = address.toString().replace("[", "").replace("]", "")
        } else {
            address.add("${idenResult?.lat}")
            address.add("${idenResult?.lon}")
            idenLocAddress.text = address.toString().replace("[", "").replace("]", "")
        }
    }

    /**
     * Returns the behavior's live peek height, not the copy stored in setBottomSheet.
     */
    override fun getPeekSize(): Int {
        return mBottomSheet.peekHeight
    }

    override fun getSheetState() : Int {
        return mBottomSheet.state
    }

    /**
     * Does nothing when the sheet is already in the requested state. Hideable is turned on only
     * when the target is hidden, so a sheet moved to any other state cannot be dragged away to
     * hidden.
     */
    override fun setSheetState(state: Int) {
        if (mBottomSheet.state != state) {
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                setSheetHideable(true)
            } else {
                setSheetHideable(false)
            }
            mBottomSheet.state = state
        }
    }

    override fun setSheetHideable(isHideable: Boolean) {
        mBottomSheet.isHideable = isHideable
    }

    override fun getSheetHideable(): Boolean {
        return this.mBottomSheet.isHideable
    }

    // Property forms of the state and hideable accessors, as the map screen reads and sets them.
    var sheetState: Int @JvmName("sheetState") get() = getSheetState() @JvmName("sheetState") set(value) = setSheetState(value)
    val sheetHideable: Boolean @JvmName("sheetHideable") get() = getSheetHideable()

    /**
     * Redraws with the stored place, key and mode, then puts back the extra-content adapter that
     * hideProgressBar replaced. Does nothing while no place is stored.
     */
    override fun updateBottomSheet() {
        idenResult?.let {
            hideProgressBar(it, primaryKey, VIEW_TYPE)
            extraContent?.let { setExtraContent(it) }
        }
    }

    /**
     * idenResult must be non-null: the !! below throws otherwise, after the feed check has already
     * run.
     */
    override fun hideProgressBar(idenResult: IdenResult?, primaryKey: String, type : Int) {
        // Compared by reference. A different place object drops the stored feed, so nav and share
        // no longer act on an earlier feed. Passing the same object back, as updateBottomSheet
        // does, keeps the feed.
        if (idenResult !== this.idenResult) feedResult = null
        this.idenResult = idenResult!!
        this.primaryKey = primaryKey
        progressBar.visibility = View.GONE
        idenDetailHeader.visibility = View.VISIBLE
        // For the English names "Home" and "Work", this overwrites name_L on the passed object
        // with fixed local text before the name is shown.
        if (idenResult.name_E == "Home")
            idenResult.name_L = "บ้าน"
        if (idenResult.name_E == "Work")
            idenResult.name_L = "ที่ทำงาน"
        if (MapActivity.lang == "th")
            idenLocName.text = idenResult.name_L
        else
            idenLocName.text = idenResult.name_E
        this.VIEW_TYPE = type
        // Modes 1, 2, 4, 5 and 6 call setLock(false); mode 0, mode 3 and any other code call
        // setLock(true).
        mBottomSheet.setLock(!(type == 1 || type == 2 || type == 4 || type == 5 || type == 6))
        val calculator = Calculator()
        val distanceText = calculator.distanceConverter(idenResult.distance)
        // The converter's "0" result hides both distance views; any other text shows the value and
        // its unit.
        if(distanceText != "0") {
            if (tvDistance.visibility == View.GONE) {
                tvDistance.visibility = View.VISIBLE
                tvDistanceUnit.visibility = View.VISIBLE
            }
            tvDistance.text = distanceText
            tvDistanceUnit.text = calculator.findDistanceUnit(idenResult.distance)
        } else {
            tvDistance.visibility = View.GONE
            tvDistanceUnit.visibility = View.GONE
        }
        // The nav button is clickable by default; modes 0 and 6 turn it off again below.
        navButton.isClickable = true
        // Modes 0 and 6 show admin levels 3, 2 and 1, then the coordinates to five decimals on a
        // second line. For example, 13.756331 becomes "13.75633". The expand and nav buttons are
        // hidden and disabled here.
        if (type == 0 || type == 6) {
            if (MapActivity.lang == "th") {
                val adminLevel3L = idenResult.adminLevel3_L
                val adminLevel2L = idenResult.adminLevel2_L
                val adminLevel1L = idenResult.adminLevel1_L
                // String.format without a locale uses the default locale, so the decimal separator
                // can be a comma on some devices.
                val lat = String.format("%.5f", idenResult.lat)
                val lon = String.format("%.5f",idenResult.lon)
                idenLocAddress.text = "$adminLevel3L, $adminLevel2L, $adminLevel1L\n$lat, $lon"
            } else {
                val adminLevel3L = idenResult.adminLevel3_E
                val adminLevel2L = idenResult.adminLevel2_E
                val adminLevel1L = idenResult.adminLevel1_E
                val lat = String.format("%.5f", idenResult.lat)
                val lon = String.format("%.5f",idenResult.lon)
                idenLocAddress.text = "$adminLevel3L, $adminLevel2L, $adminLevel1L\n$lat, $lon"
            }
            imbExpand.visibility = View.INVISIBLE
            navButton.visibility = View.INVISIBLE
            btnFavorite.setImageResource(R.drawable.ic_bottom_iden_save)
            btnFavorite.tag = "fav"
            navButton.isClickable = false
            imbExpand.isClickable = false
        }
        // Mode 5 shows only the three admin levels, with no coordinates, and keeps both expand and
        // nav enabled.
        if (type == 5) {
            if (MapActivity.lang == "th") {
                val adminLevel3 = idenResult.adminLevel3_L
                val adminLevel2 = idenResult.adminLevel2_L
                val adminLevel1 = idenResult.adminLevel1_L
                idenLocAddress.text = "$adminLevel3, $adminLevel2, $adminLevel1"
            } else {
                val adminLevel3 = idenResult.adminLevel3_E
                val adminLevel2 = idenResult.adminLevel2_E
                val adminLevel1 = idenResult.adminLevel1_E
                idenLocAddress.text = "$adminLevel3, $adminLevel2, $adminLevel1"
            }
            imbExpand.visibility = View.VISIBLE
            imbExpand.isClickable = true
            navButton.visibility = View.VISIBLE
            btnFavorite.setImageResource(R.drawable.ic_bottom_iden_save)
            btnFavorite.tag = "fav"
        }

        // Modes 1 and 3 build the long address through setLongDescription; VIEW_TYPE is already
        // set above, so it takes the address branch.
        if (type == 1) {
            setLongDescription()
            imbExpand.visibility = View.VISIBLE
            navButton.visibility = View.VISIBLE
            btnFavorite.setImageResource(R.drawable.ic_bottom_iden_save)
            btnFavorite.tag = "fav"
            imbExpand.isClickable = true
        }
        // Mode 2 shows only coordinates, with fixed N and E prefixes whatever their sign, for
        // example "N13.75633, E100.50177".
        if (type == 2) {
            imbExpand.visibility = View.INVISIBLE
            navButton.visibility = View.VISIBLE
            imbExpand.isClickable = false
            btnFavorite.setImageResource(R.drawable.ic_bottom_iden_save)
            btnFavorite.tag = "fav"
            val lat = String.format("%.5f", idenResult.lat)
            val lon = String.format("%.5f",idenResult.lon)
            idenLocAddress.text = "N$lat, E$lon"
        }
        // Mode 3 marks the place as saved: saved icon and tag "delete". Mode 4, and codes with no
        // branch, keep the button states from the previous call.
        if (type == 3) {
            setLongDescription()
            imbExpand.visibility = View.INVISIBLE
            navButton.visibility = View.VISIBLE
            btnFavorite.setImageResource(R.drawable.ic_bottom_iden_saved)
            btnFavorite.tag = "delete"
            imbExpand.isClickable = false
        }
        // Replaces any extra-content adapter with one keyed by the category code.
        // updateBottomSheet therefore calls setExtraContent after this step, to restore the
        // content.
        sheetRecycler.adapter = BottomSheetExAdapter(null, type = idenResult.catCode, onOpenFeedback = {
            this@BottomSheetEx.idenResult?.let { listener?.openFeedBack(it) } })
        catCodeModel.catCode = idenResult.catCode
    }

    /**
     * The content is stored so updateBottomSheet can apply it again after redrawing the place.
     */
    override fun setExtraContent(extraContent: ExtraContent) {
        this.extraContent = extraContent
        sheetRecycler.adapter = BottomSheetExAdapter(extraContent, onOpenFeedback = {
            idenResult?.let { listener?.openFeedBack(it) } })
    }

    /**
     * Does nothing when no feed is stored, for example after hideProgressBar has switched to a
     * different place object.
     */
    override fun setFeedResult() {
        feedResult?.let {
            sheetRecycler.adapter = FeedBottomSheetAdapter(it)
        }
    }

    override fun setClickable(isClickable: Boolean) {
        clickable = isClickable
    }

    override fun setLongClickable(isLongClick: Boolean) {
        longClick = isLongClick
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.sheet_label -> {
                // Toggles only between expanded and collapsed; taps while dragging, settling or
                // hidden are ignored.
                if (clickable && (VIEW_TYPE == 1 || VIEW_TYPE == 4 || VIEW_TYPE == 5)) {
                    if (mBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    } else if (mBottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
            R.id.btn_nav_ext -> {
                // Route to the identified place; otherwise identify the feed location first
                idenResult?.let { listener?.onRoute(it) } ?: feedResult?.let {
                    listener?.idenLocation(it, "feed") { result -> listener?.onRoute(result) }
                }
            }
            // Outside mode 3 the host decides what happens with "poi"; in mode 3 the saved/unsaved
            // toggle runs here directly.
            R.id.imb_bs_fav -> {
                if (VIEW_TYPE != 3) {
                    listener?.onFavouriteClick(params = "poi")
                } else {
                    onClickedFavAndLoggedIn()
                }
            }
            R.id.imb_bs_share -> {
                // Mode 4 shares the stored feed, which setFeedItem must have set; every other mode
                // shares the current place, which may be null.
                if(VIEW_TYPE != 4)
                    listener?.onShareClicked(idenResult)
                else
                    listener?.onShareFeed(feedResult!!)
            }
            R.id.imb_bs_expand -> {
                // Same toggle and gating as a tap on the label.
                if (clickable && (VIEW_TYPE == 1 || VIEW_TYPE == 4 || VIEW_TYPE == 5)) {
                    if (mBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    } else if (mBottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
    }

    /**
     * Always returns true, so a long press is consumed even when the dialog is disabled, and no
     * normal click follows it.
     */
    override fun onLongClick(v: View): Boolean {
        if (longClick) {
            if (v.id == R.id.sheet_label) {
                dialog.showDialog(idenResult)
            }
        }
        return true
    }

    /**
     * Shown when the favourite limit is reached, anchored to the label card.
     */
    override fun showMaxPoi() {
        TSnackBar(contextWrapper).getTopSnackBar(sheetChildLabel, title = "", message = contextWrapper.getString(R.string.fave_exceed_max_en), iconType = 2).show()
    }

    /**
     * The button tag holds the state: "fav" means not saved, "delete" means saved. A save is
     * allowed only while checkMaxPoi() is under 50; at 49 it saves, at 50 it shows the limit
     * message. The tag is switched to "delete" before checkAndSaveFavorite, which saves only on
     * that tag. Going back to "fav" only resets the icon; no repository call is made on that path.
     */
    override fun onClickedFavAndLoggedIn() {
        if(btnFavorite.tag == "fav") {
            if (localRepo.checkMaxPoi() < 50) {
                btnFavorite.tag = "delete"
                btnFavorite.setImageResource(R.drawable.ic_bottom_iden_saved)
                TSnackBar(contextWrapper).getTopSnackBar(
                    sheetChildLabel, title = contextWrapper.getString(R.string.completed_en)
                    , message = contextWrapper.getString(R.string.save_fav_alert_en), iconType = 1).show()
                checkAndSaveFavorite()
            } else {
                showMaxPoi()
            }
        } else {
            btnFavorite.tag = "fav"
            btnFavorite.setImageResource(R.drawable.ic_bottom_iden_save)
        }
    }

    /**
     * Both analytics records are made on every call, before any tag or mode check.
     */
    override fun checkAndSaveFavorite() {
        firebaseAnalytic(action = SAVE)
        applicationAnaLytic(action = SAVE)
        // In mode 3 a tag of "fav" deletes the favourite by primaryKey from both the local
        // repository and favUtils.
        if ((VIEW_TYPE == 3)) {
            if (btnFavorite.tag == "fav") {
                localRepo.deletePoi(primaryKey)
                favUtils.deleteData(primaryKey)
            }
        }
        // In every other mode a save runs only when the tag was just switched to "delete".
        if ((VIEW_TYPE != 3)) {
            if (btnFavorite.tag == "delete") {
                // In mode 1 a place with a non-empty category code keeps its name; the !! throws
                // when idenResult or its catCode is null. A place without a code is renamed from
                // checkLastPoint, so 7 gives "Point 7".
                if (VIEW_TYPE == 1) {
                    if (idenResult?.catCode?.isNotEmpty()!!) {
                        //do nothing
                    } else {
                        if (VIEW_TYPE != 5) {
                            val lastPoi = localRepo.checkLastPoint()
                            idenResult?.name_E = "Point $lastPoi"
                            idenResult?.name_L = "Point $lastPoi"
                        }
                    }
                }
                else if (VIEW_TYPE != 5) {
                    val lastPoi = localRepo.checkLastPoint()
                    idenResult?.name_E = "Point $lastPoi"
                    idenResult?.name_L = "Point $lastPoi"
                }

                // When a feed is stored, the favourite is built from the feed; otherwise it is
                // built from the identified place.
                if (feedResult != null) {
                    val feed = feedResult!!
                    val addr = NTPoint(feedResult!!.longitude, feedResult!!.latitude)
                    val params = NTIdentifyParameter(addr)
                    val lang = Locale.getDefault().language
                    // Async reverse identify of the feed coordinates. NTPoint takes longitude
                    // first. Both the success and error paths save the place; on error,
                    // toTempPlace gets null and builds from the feed alone. Both callbacks use the
                    // feed captured before the request.
                    NTIdentifyService.executeAsync(params, object : ServiceRequestListener<NTIdentifyResult> {
                        override fun onResponse(result: NTIdentifyResult) {
                            val tempPlace = feed.toTempPlace(result, lang)
                            favUtils.pushData(tempPlace)
                            localRepo.insert(tempPlace)
                           clearFeed()
                        }

                        override fun onError(errorMessage: String?, statusCode: Int) {
                            val tempPlace = feed.toTempPlace(null, lang)
                            favUtils.pushData(tempPlace)
                            localRepo.insert(tempPlace)
                            clearFeed()
                        }
                    })
                } else {
                    // The place is converted with the "poi" type and saved locally first, then
                    // pushed through favUtils, the opposite order from the feed path.
                    val tempPlace = idenResult?.toTempPlace("poi")
                    if (tempPlace != null) {
                        localRepo.insert(tempPlace)
                        favUtils.pushData(tempPlace)
                    }
                }
            }
        }
    }

    /**
     * Sends the favourite action to Firebase under the event name "Favorite".
     */
    private fun firebaseAnalytic(action : String) {
        val bundle = Bundle()
        bundle.putString("action", action)
        FirebaseLogging.logActivity(contextWrapper, FAVORITE, bundle)
    }

    /**
     * Fills a Logs record with the favourite function, the action, the value "NULL" and the
     * current Unix time in seconds.
     */
    private fun applicationAnaLytic(action : String) {
        val logs = Logs()
        logs.func = FAVORITE
        logs.act = action
        logs.value = "NULL"
        logs.dt = System.currentTimeMillis() / 1000
    }

    /**
     * Runs the same saved/unsaved toggle for callers outside this class.
     */
    override fun setFavBtnClicked() {
        onClickedFavAndLoggedIn()
    }

    /**
     * Builds a minimal place from the feed (coordinates and both names), so that routing, sharing
     * and the long-press dialog have a non-null place in feed mode.
     */
    override fun setFeedItem(feed: FeedPoi, type: Int) {
        this.idenResult = IdenResult(
            lat = feed.latitude,
            lon = feed.longitude,
            name_E = feed.nameEn,
            name_L = feed.nameTh
        )

        this.clickable = true
        this.feedResult = feed
        progressBar.visibility = View.GONE
        idenDetailHeader.visibility = View.VISIBLE
        if (MapActivity.lang == "th") {
            idenLocName.text = feed.nameTh
            idenLocAddress.text = feed.address_th
        } else {
            idenLocName.text = feed.nameEn
            idenLocAddress.text = feed.address_en
        }
        if (feed.distance.isNotEmpty()) {
            val calculator = Calculator()
            val distanceText = calculator.distanceConverter(feed.distance.toDouble())
            if (distanceText != "0") {
                if (tvDistance.visibility == View.GONE) {
                    tvDistance.visibility = View.VISIBLE
                    tvDistanceUnit.visibility = View.VISIBLE
                }
                tvDistance.text = distanceText
                tvDistanceUnit.text = calculator.findDistanceUnit(feed.distance.toDouble())
            } else {
                tvDistance.visibility = View.GONE
                tvDistanceUnit.visibility = View.GONE
            }
        } else {
            tvDistance.visibility = View.GONE
            tvDistanceUnit.visibility = View.GONE
        }

        // Feed content replaces any place or extra-content adapter.
        sheetRecycler.adapter = FeedBottomSheetAdapter(feed)
        this.VIEW_TYPE = type
        // Modes 1, 4 and 5 call setLock(false); all other codes call setLock(true).
        mBottomSheet.setLock(!(type == 1 || type == 4 || type == 5))
        imbExpand.visibility = View.VISIBLE
        navButton.visibility = View.VISIBLE
        btnFavorite.setImageResource(R.drawable.ic_bottom_iden_save)
        btnFavorite.tag = "fav"
        imbExpand.isClickable = true
        navButton.isClickable = true
    }

    /**
     * Called after a feed favourite is stored, so later saves and nav taps use the place path
     * instead of the feed.
     */
    private fun clearFeed() {
        this.feedResult = null
    }
}
