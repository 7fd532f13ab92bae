/*
 * Shows a screen where the user picks between a street map and an imagery map, each shown as a
 * card with an image and a name. The activity is the passive view. onCreate builds a
 * MapTypePresenter from this view, a preferences store and a Realm repository, then hands control
 * to it. The presenter calls back into the view to fill the toolbar, images and names and to
 * highlight a card. Card taps are forwarded to the presenter, which decides whether the selection
 * changes.
 */
package th.co.midetec.nostramap.mapType

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.model.repository.database.RealmRepository

class MapTypeActivity: AbsBaseActivity(), MapTypeContract.MapTypeView {
    private lateinit var mapTypePresenter: MapTypePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_type)

        // viewCreate runs before the click listeners are attached, because the presenter only sets
        // its selection state there.
        mapTypePresenter = MapTypePresenter(this, MapTypeSharedPre(this), RealmRepository(this))
        mapTypePresenter.viewCreate()

        findViewById<CardView>(R.id.btnStreet).setOnClickListener { mapTypePresenter.btnStreetClick() }
        findViewById<CardView>(R.id.btnImagery).setOnClickListener { mapTypePresenter.btnImageryClick() }
    }

    override fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_map_type))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.setTitle(contextWrapper.getString(R.string.map_type))
        // setPadding takes pixel values, so this spacing does not scale with screen density.
        findViewById<Toolbar>(R.id.toolbar_map_type).setPadding(0, 16, 0, 50)
        findViewById<Toolbar>(R.id.toolbar_map_type).setTitleTextColor(ContextCompat.getColor(this, R.color.text_profile_color))

        findViewById<Toolbar>(R.id.toolbar_map_type).setNavigationOnClickListener {
            finish()
        }
    }

    override fun getStringResource(res: Int): String {
        return this.resources.getString(res)
    }

    /**
     * Highlights the street card with the fdd600 color resource and resets the imagery card to
     * white, so only one card looks selected.
     */
    override fun selectStreet() {
        findViewById<CardView>(R.id.btnStreet).setCardBackgroundColor(ContextCompat.getColor(this, R.color.fdd600))
        findViewById<CardView>(R.id.btnImagery).setCardBackgroundColor(Color.WHITE)

    }

    override fun selectImagery() {
        findViewById<CardView>(R.id.btnStreet).setCardBackgroundColor(Color.WHITE)
        findViewById<CardView>(R.id.btnImagery).setCardBackgroundColor(ContextCompat.getColor(this, R.color.fdd600))
    }
    
    /**
     * Glide shows the bundled imagery drawable while the URL loads and keeps showing it if the
     * load fails.
     */
    override fun setImgImagery(url: String) {
        Glide.with(this)
                .load(url)
                .apply(RequestOptions().placeholder(R.drawable.maptype_imagery).error(R.drawable.maptype_imagery))
                .into(findViewById<ImageView>(R.id.imageViewImagery))
    }

    override fun setNameImagery(name: String) {
        findViewById<TextView>(R.id.textImagery).text = name
    }

    override fun setImgStreet(url: String) {
        Glide.with(this)
                .load(url)
                .apply(RequestOptions().placeholder(R.drawable.maptype_street).error(R.drawable.maptype_street))
                .into(findViewById<ImageView>(R.id.imageViewStreet))
    }

    override fun setNameStreet(name: String) {
        findViewById<TextView>(R.id.textStreet).text = name
    }

}
