/*
 * Runs the app's start-up steps before the map opens. It records an announcement id from the
 * launching intent, checks the app version, and then checks location permission before it builds
 * the presenter. The version listener and onResume set hasCheckedVersion right before they call
 * checkPermission. Every permission outcome (already held, granted or denied) then reaches
 * initInstances. The presenter drives the screen through the contract methods. They either open
 * the terms screen for a result or call intentToMap, which waits one second, opens MapActivity
 * with a fade and finishes this screen.
 */
package th.co.midetec.nostramap.splashScreen

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import pub.devrel.easypermissions.EasyPermissions
import th.co.midetec.nostramap.AppConfig
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.login.USER_PROFILE
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.model.Notification
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.UpdateData
import th.co.midetec.nostramap.model.repository.SystemConfig
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.PermissionChecker
import th.co.midetec.nostramap.news.NewsUtils
import th.co.midetec.nostramap.pdpa.PdpaActivity
import th.co.midetec.nostramap.utils.VersionUpdate
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.dialog.UpdateDialog

class SplashActivity : AbsBaseActivity(), EasyPermissions.PermissionCallbacks, SplashContract.SplashView {

    /**
     * Counts the view as attached until finish has been called on this activity.
     */
    override fun isAttach(): Boolean = !isFinishing
    override fun intentToMap() {
        // finish runs after startActivity, so Back from the map does not return to the splash.
        Handler().postDelayed({
            startActivity(Intent(this@SplashActivity, MapActivity::class.java), ActivityOptions.makeCustomAnimation(this@SplashActivity, R.anim.fade_in, R.anim.fade_out).toBundle())
            finish()
        }, 1000)
    }

    /**
     * Last result delivered by the version check; onResume reuses it to repeat the update
     * decision.
     */
    var patch:UpdateData? = null
    //update version
    var hasForceUpdate:Boolean = false
    /**
     * Gates the rest of start-up: permission results are ignored and initInstances does not run
     * while this is false.
     */
    var hasCheckedVersion = false
    private var presenter: SplashContract.SplashPresenter? = null
    private val REQUEST_CODE = 11
    private val REQUEST_PERMISSION = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Null when the intent has no extras; the check below skips that case as well as an empty
        // id.
        val ancId = intent?.extras?.getString("ancId","")
        if(!ancId.isNullOrEmpty()){
            // toInt throws NumberFormatException if the extra is not a decimal integer.
            Notification.newsID = ancId.toInt()
            NewsUtils.getInstance(application).fetchAnnouncement()
        }
        // Start-up continues from the version listener, not from here, so nothing more happens
        // until the check reports back.
        checkUpdateVersion()

    }

    private fun checkUpdateVersion():Boolean{
        // Skips a new request once a check has finished or while an update dialog is already
        // showing.
        if(hasCheckedVersion.not() && UpdateDialog.isShown().not()) {
            VersionUpdate.checkAppVersion(this@SplashActivity, versionUpdateListener)
        }
        return hasCheckedVersion && UpdateDialog.isShown()
    }

    private fun initInstances() {
        val systemConfig = SystemConfig(this)
        // The constructed object is not stored here; the presenter field is only filled through
        // setPresenter, so start below does nothing if that has not happened.
        SplashPresenter(
            this,
            Services.getInstance(this),
            systemConfig,
            AndroidResources(this),
            OpenLayerPreference(this),
            RealmRepository.newInstance(this),
            ProfilePreferrence(this), lang, AppConfig(), SettingSharedPre(this)
        )
        presenter?.start()
    }


    override fun gotoTermOfService(data : ArrayList<PdpaData>) {
        val intent = PdpaActivity.getStartIntent(this)

        // Expects at least two entries, terms at index 0 and privacy policy at index 1; a shorter
        // list throws IndexOutOfBoundsException.
        val terms   = data[0]
        val privacy = data[1]

        val profileShareRef = ProfilePreferrence(this)
        val profile  = profileShareRef.getUserPref(USER_PROFILE, "")
        // The registration id is only added when a stored profile exists, so the terms screen can
        // also open without one.
        if(profile.isNullOrEmpty().not()){
            val regId = Gson().fromJson(profile, Profile::class.java).regid
            intent.putExtra("regID", regId)
        }


        intent.putExtra("FROM_WHERE" , "splash")
        intent.putExtra("TERM" , terms)
        intent.putExtra("PRIVACY_POLICY" , privacy)

        startActivityForResult(intent, 2900)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Accepting the terms (RESULT_OK) continues to the map; any other result, including
        // leaving with Back, closes the splash screen.
        if(requestCode == 2900){
            if(resultCode == Activity.RESULT_OK){
                intentToMap()
            }else{
                finish()
            }
        }

    }

    override fun setPresenter(presenter: SplashContract.SplashPresenter) {
        this.presenter = presenter
    }

    /**
     * Asks for fine and coarse location; when PermissionChecker reports them held it goes straight
     * to initInstances, otherwise the answer returns through onRequestPermissionsResult with code
     * 333.
     */
    fun checkPermission() {
        val permission = arrayListOf<String>()
        permission.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permission.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (PermissionChecker(this).hasPermission(permission)) {
            initInstances()
        } else {
            val permissions = Array(permission.size, init = { i -> permission[i] })
            ActivityCompat.requestPermissions(this, permissions, 333)
        }
    }

    override fun checkPDPA(){
        //check register pdpa
        val profileShareRef = ProfilePreferrence(this)
        val profile  = profileShareRef.getUserPref(USER_PROFILE, "")

        // Gson yields null for an empty profile string, so the ?. call gives a null regId, which
        // matches the presenter's default argument.
        val regId = Gson().fromJson(profile, Profile::class.java)?.regid
        val deviceId = AndroidResources(this).deviceId
        presenter?.getTermOfService(deviceId,regId)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results that arrive before the version check finishes are dropped, so initInstances
        // cannot run ahead of the update decision.
        if(hasCheckedVersion) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        }
    }

    /**
     * Denial does not stop start-up: the presenter is still built, just without location access.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        EasyPermissions.somePermissionPermanentlyDenied(this, perms)
        if(hasCheckedVersion){
            initInstances()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if(hasCheckedVersion) {
            initInstances()
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats the update decision on resume while a result has arrived but is not yet handled,
        // so a dismissed dialog still lets startup continue.
        if(patch !=null && hasCheckedVersion.not()){
            patch?.let{
                // Same branching as versionUpdateListener, using the stored patch.
                if(it.updateMode == null) {
                    hasCheckedVersion = true
                    checkPermission()
                } else {
                    UpdateDialog.get(contextWrapper, it, onAction = {
                        hasForceUpdate = true

                    }, onDismiss = {
                        hasCheckedVersion = true
                        checkPermission()

                    })
                        .show()
                }
            }
        }
    }

    /**
     * Called by VersionUpdate with the check result: a non-null updateMode shows the update dialog
     * and waits for its dismissal, while null goes straight on to the permission check.
     */
    private var versionUpdateListener: (UpdateData) -> Unit = { data: UpdateData ->
        patch = data
        data.run{
            if(updateMode!=null) {
                UpdateDialog.get(contextWrapper, this, onAction = {
                    hasForceUpdate = true
                }, onDismiss = {
                    hasCheckedVersion = true
                    checkPermission()
                })
                    .show()
            }else{
                hasCheckedVersion = true
                checkPermission()
            }
        }
    }

    override fun showSnackBar(message:String) {

        val view = this.findViewById<ConstraintLayout>(R.id.splash_constraint_layout)
        // Shown at the top of the splash layout with an empty title.
        TSnackBar(baseContext).getTopSnackBar(view, "", message,0).show()
    }

    override fun onDestroy() {
        // The presenter is torn down before super.onDestroy, while the activity still exists.
        presenter?.onDestroy()
        super.onDestroy()
    }

}
