/*
 * Hosts the photo viewer. It reads the MediaData passed under the "photolist" extra, puts a
 * MediaViewFragment built from it into the container, and creates a MediaViewPresenter for that
 * fragment.
 */
package th.co.midetec.nostramap.mediaView

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import th.co.midetec.nostramap.R

class MediaVIewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_view)
        val intent = intent
        val fragment = getFragment(intent.getParcelableExtra<MediaData>("photolist"))
        MediaViewPresenter(fragment)
    }

    private fun getFragment(photoList: MediaData?): MediaViewFragment {
        // After a recreation such as rotation, the fragment manager restores the existing
        // fragment, so a new one is added only when the container is empty.
        var fragment: MediaViewFragment? = supportFragmentManager.findFragmentById(
            R.id.media_view_container
        ) as MediaViewFragment?
        if (fragment == null) {
            fragment = MediaViewFragment.newInstance(photoList)
            supportFragmentManager.beginTransaction()
                .replace(R.id.media_view_container, fragment)
                .commit()
        }
        return fragment
    }
}
