/*
 * Shows the signed-in user's name and picture, and opens the full profile screen from a button.
 * The fragment only displays data. A presenter is handed in through setPresenter, started in
 * onStart and stopped in onStop, and it pushes a Profile into showProfile. The click listener is
 * wired in onCreateView on the inflated root. The button's shadow outline and label are set in
 * onActivityCreated, once the fragment's own synthetic view lookups can resolve.
 */
package th.co.midetec.nostramap.login.mainProfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.profile_layout.*
import kotlinx.android.synthetic.main.profile_layout.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.login.viewProfile.ViewProfileActivity
import th.co.midetec.nostramap.model.Profile

class ProfileFragment : AbsBaseFragment(), ProfileContract.View, View.OnClickListener {

    private var presenter: ProfileContract.Presenter? = null

    override fun setPresenter(presenter: ProfileContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * True only while the fragment is added to an activity.
     */
    override fun isAttach(): Boolean = isAdded

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.profile_layout, container, false)
        initInstance(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btn_view_profile?.apply {
            outlineProvider =
                BottomShadowOutlineProvider(R.dimen.rounded_radius_20, R.dimen.shadow_elevation_4)
        }
        setDefaultText()
    }

    private fun setDefaultText() {
        btn_view_profile.text = contextWrapper.getStringResource(R.string.view_profile)
    }

    /**
     * Looks the button up through the passed root view because the fragment's own view is not yet
     * set while onCreateView is still running.
     */
    private fun initInstance(rootView: View) {
        rootView.apply {
            btn_view_profile.setOnClickListener(this@ProfileFragment)
        }
    }

    override fun showProfile(result: Profile) {
        tv_profile_name.text = result.first_name + " " + result.last_name
        // An empty gender, or either of the two listed values, picks the male image; any other
        // value, such as "Female", picks the female one.
        val drawable = if (result.gender == "Male"
            || result.gender == "ชาย"
            || result.gender == ""
        ) {
            R.drawable.profile_male
        } else {
            R.drawable.profile_female
        }
        // The chosen drawable is shown while the picture loads and stays in place if the URL fails
        // to load.
        Glide.with(requireContext()).load(result.picture_url)
            .apply(RequestOptions().placeholder(drawable).error(drawable))
            .into(iv_profile_img)
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_view_profile -> {
                startActivity(
                    Intent(
                        activity,
                        ViewProfileActivity::class.java
                    )
                )
            }
        }
    }

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }
}
