/*
 * Shows the signed-in user's profile and carries out the view side of the profile contract. The
 * presenter arrives through setPresenter, is started in onStart and stopped in onStop, and calls
 * back into showProfile, finish or logging. A logout click goes to the presenter, which only opens
 * a confirm dialog, while the edit button opens the edit screen. Each analytics event is sent
 * twice: once to Firebase and once as a Logs record through AnalyticsApplication.
 */
package th.co.midetec.nostramap.login.viewProfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import kotlinx.android.synthetic.main.fragment_view_profile.view.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.editProfile.EditProfileActivity
import th.co.midetec.nostramap.model.Profile

class FragmentViewProfile : AbsBaseFragment(), ViewProfileContract.View, View.OnClickListener {

    /**
     * Set by the presenter's init through setPresenter and null until then, so lifecycle and click
     * code use safe calls.
     */
    private var presenter : ViewProfileContract.Presenter?=null
    /**
     * Obtained in onActivityCreated and used only in finish.
     */
    private var favoriteUtils : FavoriteUtils?=null

    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun setPresenter(presenter: ViewProfileContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_view_profile, container, false)

        initInstance(root)

        return root
    }

    /**
     * Both buttons share this fragment as listener, so onClick tells them apart by view id. A
     * "view" event is logged each time the view is inflated.
     */
    private fun initInstance(rootViwe: View) {
        rootViwe.imb_edit_profile.setOnClickListener(this)
        rootViwe.btn_logout_vpf.setOnClickListener(this)


        logging(VIEW)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView has a view here.
        requireView().btn_logout_vpf.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_20,R.dimen.shadow_elevation_4)

        favoriteUtils = FavoriteUtils.getInstance(requireContext().applicationContext)

        (activity as AppCompatActivity).apply {
            // The host must be an AppCompatActivity or the cast throws. The toolbar becomes the
            // action bar with a back arrow and no title, and the activity's onOptionsItemSelected
            // handles the arrow.
            setSupportActionBar(requireView().toolbar_viewProfile)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
            supportActionBar?.title = ""
        }
    }

    override fun onResume() {
        super.onResume()
        // Labels are set on every resume rather than once, so their text is reread from
        // contextWrapper each time the screen comes back.
        setTextDefault()
    }

    private fun setTextDefault()
    {
        requireView().btn_logout_vpf.text = contextWrapper.getStringResource(R.string.logout)
        requireView().tv_email_label.text = contextWrapper.getStringResource(R.string.email)
        requireView().tv_telephone_label.text = contextWrapper.getStringResource(R.string.telephone)
    }

    override fun showProfile(userProfile : Profile?, email : String) {
        // With a null profile the template produces "null null" and the telephone text is set to
        // null.
        requireView().tv_view_user_name.text = "${userProfile?.first_name} ${userProfile?.last_name}"
        requireView().tv_user_email.text = email
        requireView().tv_user_tel.text = userProfile?.telephone_number

        // Only the two listed values or an empty gender pick the male placeholder. Any other value
        // falls to the female branch, for example "Female", a null gender or a null profile.
        if (userProfile?.gender == "Male" || userProfile?.gender == "ชาย" || userProfile?.gender == ""){
            // The same drawable is shown while the picture loads and when loading fails.
            Glide.with(requireContext())
                .load(userProfile?.picture_url)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.profile_male)
                        .error(R.drawable.profile_male)
                )
                .into(requireView().imv_view_profile)
        } else{
            Glide.with(requireContext())
                .load(userProfile?.picture_url)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.profile_female)
                        .error(R.drawable.profile_female)
                )
                .into(requireView().imv_view_profile)
        }
    }

    /**
     * The presenter's start reads the stored profile and may call showProfile or finish right
     * away; the view already exists at this point.
     */
    override fun onStart() {
        presenter?.start()
        super.onStart()
    }

    /**
     * The presenter's stop disconnects the Google client.
     */
    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // No sign-out happens here; the presenter shows a confirm dialog, and the real logout
            // runs in its confirmLogout.
            R.id.btn_logout_vpf -> presenter?.onLogOut()

            R.id.imb_edit_profile -> startActivity(Intent(activity, EditProfileActivity::class.java))
        }
    }

    /**
     * Signs out of Google with a client built from the default sign-in options plus email, then
     * logs out of Facebook.
     */
    override fun logoutSocialNetwork() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        GoogleSignIn.getClient(requireActivity(), gso)
            .signOut()
        LoginManager.getInstance().logOut()
    }

    /**
     * Called by the presenter when no profile is stored and after a confirmed logout. It disposes
     * the favourites sync before closing the host activity.
     */
    override fun finish() {
        favoriteUtils?.disposeSync()
        requireActivity().finish()
    }

    /**
     * Firebase gets event "Profile" with the action under key "action"; the same action is also
     * sent as a Logs record.
     */
    override fun logging(action : String){
        val bundle = Bundle()
        bundle.putString("action", action)
        FirebaseLogging.logActivity(requireContext(), "Profile", bundle)

        val knimeCommafied = getLogs(action)
        AnalyticsApplication(requireContext()).sendLog(knimeCommafied)
    }

    /**
     * dt holds whole seconds, e.g. 12345678 ms becomes 12345. func is always "Profile", and value
     * is the literal text "NULL".
     */
    private fun getLogs(action : String) : Logs {

        val dt = System.currentTimeMillis()/1000
        val act = action
        val func = "Profile"
        val value = "NULL"

        val logs = Logs()
        logs.dt = dt
        logs.act = act
        logs.func = func
        logs.value = value

        return logs
    }


    companion object {
        fun newInstance(): FragmentViewProfile {
            return FragmentViewProfile()
        }

        private const val VIEW = "view"
    }
}
