/*
 * Asks PermissionChecker whether the app holds fine location, external storage write and read, and
 * camera permissions, and if that check fails starts a runtime request for all four from the given
 * activity.
 */
package th.co.midetec.nostramap.model.repository.permission

import android.Manifest
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import th.co.midetec.nostramap.model.repository.resource.PermissionChecker

class Permission (private val context :Context,private val activity :AppCompatActivity){

    fun checkPermission(): Boolean {
        var result = true
        val perms = arrayListOf<String>(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        )
        if (!PermissionChecker(context).hasPermission(perms)) {
            // The request is asynchronous: the user's answer comes back later in the activity's
            // onRequestPermissionsResult under request code 124, so the caller's handling must
            // match that code.
            ActivityCompat.requestPermissions(this.activity, perms.toTypedArray(), 124)
            result = false
        }
        // False means a request was just started, not that the user refused; true means the check
        // passed and no dialog was shown.
        return result
    }


}
