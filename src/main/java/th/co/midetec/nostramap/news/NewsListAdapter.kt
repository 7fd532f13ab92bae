/*
 * Binds stored news items to rows of a RecyclerView. The title and body are chosen by the device
 * language. The thumbnail is loaded with Glide. A marker image is hidden once an item has been
 * seen. The body text gets clickable web, email and phone links, plus tel: links for bare digit
 * runs.
 */
package th.co.midetec.nostramap.news

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale
import java.util.regex.Pattern

import th.co.midetec.nostramap.Glide.GlideApp
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.NewsContentSort

class NewsListAdapter(private val listContent: List<NewsContentSort>) : RecyclerView.Adapter<NewsListAdapter.ViewHolderNews>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderNews {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.news_item, parent, false)
        return ViewHolderNews(inflater)
    }

    override fun getItemCount(): Int {
        return listContent.size
    }

    override fun onBindViewHolder(holder: ViewHolderNews, position: Int) {
        // Any run of 9 or 10 digits counts as a phone number, so "0812345678" becomes a tel: link.
        // The pattern is compiled again on each bind.
        val phoneNumber = Pattern.compile("[0-9]{9,10}", Pattern.MULTILINE)
        val lang: Locale = Locale.getDefault()
        // Only the language code is compared, so every English locale shows the English fields,
        // and any other language falls back to the Thai fields.
        if (lang.language == "en") {
            holder.title.text = listContent[position].title_en
            holder.content.text = listContent[position].content_en
        } else {
            holder.title.text = listContent[position].title_th
            holder.content.text = listContent[position].content_th
        }
        holder.date.text = listContent[position].createdate
        // INVISIBLE rather than GONE keeps the marker's space in the layout, so seen and unseen
        // rows keep the same size.
        holder.newsLayer.visibility = listContent[position].seen.let { if (it) View.INVISIBLE else View.VISIBLE }
        GlideApp.with(holder.v.context).load(listContent[position].thumbnail_url).centerCrop().into(holder.image)
        // The general linkify pass runs first and the phone pattern second; the second call adds
        // the tel: spans for digit runs the first pass did not link.
        Linkify.addLinks(holder.content, Linkify.ALL)
        LinkifyCompat.addLinks(holder.content, phoneNumber, "tel:")
        holder.content.isClickable = true
        // Without LinkMovementMethod the link spans are drawn but taps on them do nothing.
        holder.content.movementMethod = LinkMovementMethod.getInstance()
    }

    inner class ViewHolderNews(private val view: View) : RecyclerView.ViewHolder(view) {
        val v = view
        val title: TextView = view.findViewById(R.id.textNewsTitle)
        val newsLayer: ImageView = view.findViewById(R.id.imageNewsLayer)
        val image: ImageView = view.findViewById(R.id.imageNews)
        val content: TextView = view.findViewById(R.id.textNewsContent)
        val date: TextView = view.findViewById(R.id.textNewsDate)
    }
}
