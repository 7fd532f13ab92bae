/*
 * Shows a paged list of feed places in a RecyclerView, with one extra loading row at the end while
 * more items are being fetched. The `isShowLoad` flag drives `getItemCount`, `getItemViewType` and
 * `onBindViewHolder` together, so all three agree on which row is the loading row.
 * `ViewHolder.bind` fills a row's text in the device language, plus its distance, thumbnail, icon
 * and linkified texts. Glide loads images asynchronously, and each holder clears its previous
 * target before starting a new load. Clicks on share, item, route and save are passed to
 * `FeedAdapterListener` with the `FeedPoi`, and for saves also its position.
 */
package th.co.midetec.nostramap.specialContent.feed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.util.Locale
import java.util.regex.Pattern

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.repository.remote.feed.FeedResponse
import th.co.midetec.nostramap.model.repository.remote.feed.getAddressByLanguage
import th.co.midetec.nostramap.model.repository.remote.feed.getDetailByLanguage
import th.co.midetec.nostramap.model.repository.remote.feed.getFootTextByLanguage
import th.co.midetec.nostramap.model.repository.remote.feed.getNameByLanguage
import th.co.midetec.nostramap.utils.Calculator

class FeedAdapter(private var feedList: FeedResponse, private val gotLocation: Boolean, val feedAdapterListener: FeedAdapterListener) :
		RecyclerView.Adapter<FeedAdapter.ViewHolder>() {
	private val calculator = Calculator()
	private var TYPE_ITEM = 0
	private val TYPE_LOADING = 1
	/**
	 * When true, one loading row follows the last feed item.
	 */
	private var isShowLoad = false
	// Phone numbers of 9 to 10 digits, turned into "tel:" links
	private final val PHONE_NUMBER_VALIDATE = "[0-9]{9,10}"
	/**
	 * MULTILINE lets the digit pattern match on every line of a multi-line foot or detail text.
	 */
	private val pattern = Pattern.compile(PHONE_NUMBER_VALIDATE, Pattern.MULTILINE)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
		val view: View
		val viewHolder: ViewHolder

		if (viewType == TYPE_ITEM) {
			view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_feed, parent, false)
			viewHolder = ViewHolder(view)
		} else {
			view = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_load_more, parent, false)
			viewHolder = ViewHolder(view)
		}

		return viewHolder
	}

	override fun getItemCount() : Int {
		// A `NullPointerException` while reading the list size makes the adapter report an empty
		// list.
		return try {
			if (isShowLoad) {
				feedList.pois.size + 1
			} else {
				feedList.pois.size
			}
		} catch (e : NullPointerException) {
			0
		}
	}

	override fun getItemViewType(position: Int): Int {
		return when {
			// The loading row is always the last position. For example, 5 items with `isShowLoad`
			// true gives a count of 6, so position 5 is the loading row.
			isShowLoad && position == itemCount - 1 -> {
				TYPE_LOADING
			}
			else -> {
				TYPE_ITEM
			}
		}
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// Only feed rows are bound; the loading layout gets no data.
		if (!isShowLoad || position != (itemCount - 1) ) {
			holder.bind()
		}

		// Views are looked up as nullable, so a layout without these views simply gets no
		// listener.
		val imbShare = holder.v.findViewById<ImageButton?>(R.id.imb_share_feed)
		imbShare?.setOnClickListener { feedAdapterListener.onFeedClickShare(feedList.pois[position]) }

		val llFeedItemAndMap = holder.v.findViewById<ConstraintLayout?>(R.id.constraint_feed_item)
		llFeedItemAndMap?.setOnClickListener {
			feedAdapterListener.onFeedItemClick(feedList.pois[position])
		}

		val imbSave = holder.v.findViewById<ImageButton?>(R.id.imb_save_feed)
		// The saved state of the item picks the action: unsaved items go to save and saved items
		// go to delete. The position is passed along so `saveFeedAtPosition` or
		// `deleteSaveFeedAtPosition` can later update that row. The `FeedLoginListener` passed
		// here has an empty `loginSucceed`.
		imbSave?.setOnClickListener {
			if (!feedList.pois[position].isSaved) {
				feedAdapterListener.onFeedClickSave(feedList.pois[position], position, object : FeedLoginListener {
					override fun loginSucceed() {
					}
				})
			} else {
				feedAdapterListener.onFeedClickDeleteSave(feedList.pois[position], position, object : FeedLoginListener {
					override fun loginSucceed() {
					}
				})
			}
		}
	}

	/**
	 * Multiplies by the display's scaled density. For example, 18 at a scale of 2.0 gives 36.
	 */
	private fun pixToDP(context: Context, pixel: Int): Int {
		val scale = context.resources.displayMetrics.scaledDensity
		return (pixel * scale).toInt()
	}

	/**
	 * Appends the new places and returns the index where they start. For example, with 10 existing
	 * items it returns 10, and the caller can use that to notify the inserted range.
	 */
	fun addMoreFeedList(moreFeedList: FeedResponse): Int {
		val positionStart = feedList.pois.size
		feedList.pois += moreFeedList.pois
		return positionStart
	}

	inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
		/**
		 * Keeps the layout's original save icon, so a reused holder can restore it when its new
		 * item is not saved.
		 */
		private val defaultSaveIcon = v.findViewById<ImageButton?>(R.id.imb_save_feed)?.drawable
		/**
		 * These targets are kept so the next `bind` can cancel a pending load. Without that, an
		 * image for the holder's previous item could arrive after the row was reused.
		 */
		private var thumbTarget: SimpleTarget<Bitmap>? = null
		private var iconTarget: SimpleTarget<Bitmap>? = null

		fun bind() {
			val locale = Locale.getDefault()
			val language = locale.language
			// Uses the holder's current adapter position to pick the item from the shared list.
			val mFeed = feedList.pois[adapterPosition]

			v.findViewById<TextView?>(R.id.tv_feed_title)?.text = getNameByLanguage(mFeed, language)
			v.findViewById<TextView?>(R.id.tv_feed_address)?.text = getAddressByLanguage(mFeed, language)
			if (mFeed.isSaved) {
				v.findViewById<ImageButton>(R.id.imb_save_feed).setImageResource(R.drawable.ic_fav_selected)
			} else {
				v.findViewById<ImageButton>(R.id.imb_save_feed).setImageDrawable(defaultSaveIcon)
			}

			val imbRoute = v.findViewById<ImageButton>(R.id.imb_route_feed)
			imbRoute.setOnClickListener {
				feedAdapterListener.onFeedRouteClick(mFeed)
			}

			if (gotLocation) {
				val distance = calculator.findDistanceUnit(mFeed.distance.toDouble())
				// Distances above 1000 are shown in thousands with one decimal
				if (mFeed.distance.toDouble() > 1000) {
					v.findViewById<TextView?>(R.id.tv_feed_distance)?.text = String.format("%.1f", mFeed.distance.toDouble() / 1000)
					v.findViewById<TextView?>(R.id.tv_feed_unit)?.text = distance
				} else {
					v.findViewById<TextView?>(R.id.tv_feed_distance)?.text = mFeed.distance.toInt().toString()
					v.findViewById<TextView?>(R.id.tv_feed_unit)?.text = distance
				}

			} else if (!gotLocation) {
				v.findViewById<TextView?>(R.id.tv_feed_distance)?.text = ""
				v.findViewById<TextView?>(R.id.tv_feed_unit)?.text = ""
			}

			thumbTarget?.let { Glide.with(v.context).clear(it) }
			if (mFeed.mediaThumbUrl != null) {
				if (!mFeed.mediaThumbUrl.isEmpty()) {
					v.findViewById<ImageView?>(R.id.imv_feed)?.visibility = View.VISIBLE
					// Only the first thumbnail URL is loaded.
					thumbTarget = Glide.with(v.context).asBitmap().load(mFeed.mediaThumbUrl[0]).into(object : SimpleTarget<Bitmap>() {
						override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
							// A 3x3 bitmap gives 9 and is hidden; a 4x3 bitmap gives 12 and is
							// shown.
							val pixels = resource.width * resource.height

							// Near-empty images are treated as missing and hidden
							if (pixels < 10) {
								v.findViewById<ImageView>(R.id.imv_feed).visibility = View.GONE
							} else {
								v.findViewById<ImageView>(R.id.imv_feed).setImageBitmap(resource)
							}
						}
					})
				} else {
					v.findViewById<ImageView?>(R.id.imv_feed)?.visibility = View.GONE
				}
			} else {
				v.findViewById<ImageView?>(R.id.imv_feed)?.visibility = View.GONE
			}

			iconTarget?.let { Glide.with(v.context).clear(it) }
			// The icon is requested at 18 by 24 scaled by density and is set as the title's left
			// drawable. An empty icon clears that drawable so reused rows lose their old icon.
			if (mFeed.listIcon.isNotEmpty()) {
				val width = pixToDP(v.context, 18)
				val height = pixToDP(v.context, 24)
				iconTarget = Glide.with(v.context).asBitmap().load(mFeed.listIcon).into(object : SimpleTarget<Bitmap>(width, height) {
					override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
						val draw = BitmapDrawable(v.context.resources, resource)
						v.findViewById<TextView?>(R.id.tv_feed_title)?.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null	)
					}
				})
			} else {
				v.findViewById<TextView?>(R.id.tv_feed_title)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
			}

			// Visibility depends on the Thai foot text being non-empty, while the text shown is
			// chosen by the device language.
			if (mFeed.footTextTh.isNotEmpty()) {
				v.findViewById<TextView?>(R.id.tv_feed_foot_text)?.text = getFootTextByLanguage(mFeed, language)
				Linkify.addLinks(v.findViewById<TextView>(R.id.tv_feed_foot_text), Linkify.ALL)
				// After the general links, runs of 9 to 10 digits become "tel:" links.
				LinkifyCompat.addLinks(v.findViewById<TextView>(R.id.tv_feed_foot_text), pattern, "tel:")
				v.findViewById<TextView?>(R.id.tv_feed_foot_text)?.visibility = View.VISIBLE
			} else if (mFeed.footTextTh.isEmpty()) {
				v.findViewById<TextView>(R.id.tv_feed_foot_text)?.visibility = View.GONE
			}

			if (mFeed.detailTh.isNotEmpty()) {
				val detail = getDetailByLanguage(mFeed, language)
				Linkify.addLinks(v.findViewById<TextView>(R.id.tv_feed_detail), Linkify.ALL)
				// `LinkMovementMethod` makes the detail links respond to taps.
				v.findViewById<TextView>(R.id.tv_feed_detail)?.movementMethod = LinkMovementMethod.getInstance()
				v.findViewById<TextView?>(R.id.tv_feed_detail)?.text = detail
				// Links are added again after the text is set, because the earlier `addLinks` call
				// worked on the previous text.
				Linkify.addLinks(v.findViewById<TextView>(R.id.tv_feed_detail), Linkify.ALL)
				LinkifyCompat.addLinks(v.findViewById<TextView>(R.id.tv_feed_detail), pattern, "tel:")
				v.findViewById<TextView?>(R.id.tv_feed_detail)?.visibility = View.VISIBLE
			} else if (mFeed.detailTh.isEmpty()) {
				v.findViewById<TextView>(R.id.tv_feed_detail)?.visibility = View.GONE
			}
		}
	}

	/**
	 * Only flips the flag; `getItemCount` and `getItemViewType` read it the next time the list is
	 * laid out.
	 */
	fun showLoadMore() {
		isShowLoad = true
	}

	fun hideLoadMore() {
		isShowLoad = false
	}

	/**
	 * Marks the item saved and rebinds just that row, so its icon switches to the selected one.
	 */
	fun saveFeedAtPosition(tempFeedPost: Int) {
		feedList.pois[tempFeedPost].isSaved = true
		notifyItemChanged(tempFeedPost)
	}

	/**
	 * Marks the item unsaved and rebinds that row, so it shows the default save icon again.
	 */
	fun deleteSaveFeedAtPosition(tempFeedPost: Int) {
		feedList.pois[tempFeedPost].isSaved = false
		notifyItemChanged(tempFeedPost)
	}
}
