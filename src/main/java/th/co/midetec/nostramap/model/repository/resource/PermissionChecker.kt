/*
 * Reports whether the app holds one or several runtime permissions, each checked through
 * ContextCompat against the stored context.
 */
package th.co.midetec.nostramap.model.repository.resource

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import th.co.midetec.nostramap.model.repository.PermissioCheckerSource

class PermissionChecker(private val context: Context):PermissioCheckerSource{

    override fun hasPermission(permission: List<String>): Boolean {
        // Starts true so an empty list counts as granted; the loop stops at the first denied
        // permission, so the result is false if any one is missing.
        var hasPermission = true
        if(permission.isNotEmpty()){
            for (p in permission){
                hasPermission = ContextCompat.checkSelfPermission(context,p) == PackageManager.PERMISSION_GRANTED
                if(!hasPermission){
                    break
                }
            }
        }
        return hasPermission
    }

    override fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED
    }
}
