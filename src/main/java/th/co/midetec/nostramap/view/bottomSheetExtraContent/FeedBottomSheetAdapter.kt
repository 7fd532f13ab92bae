/*
 * Fills a one-row RecyclerView with the details of a single FeedPoi. bind sets up an image pager,
 * with a placeholder list when there are no media addresses. It shows text in the device language,
 * with web, email, phone and 9–10 digit number links. Phone, website and email rows are made
 * visible only when their field is not blank. The phone row opens the dialer when tapped.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Intent
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import java.util.Locale
import java.util.regex.Pattern

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.remote.feed.getDetailByLanguage
import th.co.midetec.nostramap.model.repository.remote.feed.getFootTextByLanguage

class FeedBottomSheetAdapter (private val feed: FeedPoi)
    :RecyclerView.Adapter<FeedBottomSheetAdapter.FeedBottomSheetViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedBottomSheetAdapter.FeedBottomSheetViewHolder {
        return FeedBottomSheetViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_bottomsheet_feed, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FeedBottomSheetAdapter.FeedBottomSheetViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        // The whole feed detail is one row, so the count is fixed at 1.
        return 1
    }

    inner class FeedBottomSheetViewHolder(val v: View): RecyclerView.ViewHolder(v){
        fun bind(){
            // images
            if(feed.mediaUrl != null){
                // An empty mediaUrl array gives the pager zero pages.
                v.findViewById<ViewPager>(R.id.vpg_feed_bs).adapter = BtsExImgViewPager(
                    v.context, feed.mediaUrl)
            }else{
                // BtsExImgViewPager sees the "default" prefix, shows the icon_iden_etc drawable,
                // and ignores taps on it.
                val default = arrayOf("default_etc")

                v.findViewById<ViewPager>(R.id.vpg_feed_bs).adapter =
                    BtsExImgViewPager(v.context, default)
            }

            //detail
            val lang = Locale.getDefault().language
            // lang is the locale's language code, such as "en" or "th", and it selects which text
            // getDetailByLanguage returns.
            val detail = getDetailByLanguage(feed, lang)
            // The foot text is set only inside this branch. When the detail is blank, only the
            // detail view is hidden, and the foot text view keeps its inflated content.
            if(detail.isNotBlank()){
                //set tel expression (10, 9 numbers)
                val telExp = "[0-9]{9,10}"
                val tel = Pattern.compile(telExp, Pattern.MULTILINE)

                v.findViewById<TextView>(R.id.tv_feed_detail_bs).text = detail
                v.findViewById<TextView>(R.id.tv_feed_foot_text_bs).text = getFootTextByLanguage(feed, lang)

                // Linkify.addLinks with a mask clears existing URL spans, while LinkifyCompat with
                // a pattern adds to them. The tel pass must therefore come second, or its links
                // would be wiped.
                Linkify.addLinks(v.findViewById<TextView>(R.id.tv_feed_detail_bs), Linkify.ALL)
                LinkifyCompat.addLinks(v.findViewById<TextView>(R.id.tv_feed_detail_bs), tel, "tel:")

                v.findViewById<TextView>(R.id.tv_feed_detail_bs)?.isClickable = true
                // Without LinkMovementMethod, the link spans would be drawn but taps on them would
                // do nothing.
                v.findViewById<TextView>(R.id.tv_feed_detail_bs)?.movementMethod = LinkMovementMethod.getInstance()

                Linkify.addLinks(v.findViewById<TextView>(R.id.tv_feed_foot_text_bs), Linkify.ALL)
                LinkifyCompat.addLinks(v.findViewById<TextView>(R.id.tv_feed_foot_text_bs), tel, "tel:")

                v.findViewById<TextView>(R.id.tv_feed_foot_text_bs)?.isClickable = true
                v.findViewById<TextView>(R.id.tv_feed_foot_text_bs)?.movementMethod = LinkMovementMethod.getInstance()
            }else{
                v.findViewById<TextView>(R.id.tv_feed_detail_bs).visibility = GONE
            }

            //Tel
            if(feed.telNo.isNotBlank()) {
                v.findViewById<TextView>(R.id.tv_feed_tel_bs).visibility = VISIBLE
                v.findViewById<TextView>(R.id.tv_feed_tel_bs).text = feed.telNo
                v.findViewById<TextView>(R.id.tv_feed_tel_bs)
                    .setTextColor(ContextCompat.getColor(v.context, R.color.ext_green))

                val telIcon = ContextCompat.getDrawable(v.context, R.drawable.ic_detail_tel)
                v.findViewById<TextView>(R.id.tv_feed_tel_bs)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(  // api 17 above
                        telIcon,
                        null,
                        null,
                        null
                    )

                v.findViewById<TextView>(R.id.tv_feed_tel_bs).setOnClickListener {
                    // ACTION_DIAL opens the dialer with the number filled in but places no call.
                    // The number is read from the view's text when the row is tapped.
                    val i = Intent(Intent.ACTION_DIAL)
                    i.data = Uri.parse("tel:" + v.findViewById<TextView>(R.id.tv_feed_tel_bs).text)
                    v.context.startActivity(i)
                }
            }

            //Web
            if(feed.website.isNotBlank()) {
                v.findViewById<TextView>(R.id.tv_feed_web_bs).visibility = VISIBLE
                v.findViewById<TextView>(R.id.tv_feed_web_bs).text = feed.website
                // Only web links are detected here, so digits in a website string do not become
                // phone links.
                Linkify.addLinks(
                    v.findViewById<TextView>(R.id.tv_feed_web_bs),
                    Linkify.WEB_URLS
                )
                val webIcon = ContextCompat.getDrawable(v.context, R.drawable.ic_detail_web)
                v.findViewById<TextView>(R.id.tv_feed_web_bs)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(  // api 17 above
                        webIcon,
                        null,
                        null,
                        null
                    )
            }

            if(feed.email.isNotBlank()) {
                v.findViewById<TextView>(R.id.tv_feed_mail_bs).visibility = VISIBLE
                v.findViewById<TextView>(R.id.tv_feed_mail_bs).text = feed.email
                // Only email addresses are linked, and tapping one goes through the mailto scheme
                // that Linkify assigns.
                Linkify.addLinks(
                    v.findViewById<TextView>(R.id.tv_feed_mail_bs),
                    Linkify.EMAIL_ADDRESSES
                )
                val mailIcon = ContextCompat.getDrawable(v.context, R.drawable.ic_detail_mail)
                v.findViewById<TextView>(R.id.tv_feed_mail_bs)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(  // api 17 above
                        mailIcon,
                        null,
                        null,
                        null
                    )
            }

        }
    }
}
