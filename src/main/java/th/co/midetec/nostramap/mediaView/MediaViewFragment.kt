/*
 * Shows the photos as swipeable pages with a dot indicator and a close button. The MediaData
 * arrives in the arguments under "photolist" and is read in onCreate. It is then handed to the
 * pager adapter when the view is built, and the close button finishes the hosting activity.
 */
package th.co.midetec.nostramap.mediaView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import me.relex.circleindicator.CircleIndicator
import th.co.midetec.nostramap.R

class MediaViewFragment : Fragment(), MediaViewContract.View {

    private var photolist: MediaData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            photolist = it.getParcelable<MediaData>("photolist")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_image_view, container, false)
        initInstance(rootView)
        return rootView
    }

    private fun initInstance(rootView: View) {
        val mAdapter = MediaViewPagerAdapter(requireContext())
        mAdapter.setPhotoList(photolist)
        rootView.findViewById<ViewPager>(R.id.vpgMedia).run {
            adapter = mAdapter
        }
        // The current item is set after the adapter is attached, so the pager has pages to move
        // to. With currentPic 2 and five photos, the third photo opens first, and a missing
        // MediaData falls back to page 0.
        rootView.findViewById<ViewPager>(R.id.vpgMedia).currentItem = photolist?.currentPic ?: 0
        // The indicator is bound after the adapter is set, so it draws one dot per page.
        rootView.findViewById<CircleIndicator>(R.id.indicator)
            .setViewPager(rootView.findViewById(R.id.vpgMedia))

        rootView.findViewById<ImageView>(R.id.imvClose).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity!!.finish()
            }

        })
    }

    companion object {
        fun newInstance(photoList: MediaData?) =
            MediaViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("photolist", photoList)
                }
            }
    }
}
