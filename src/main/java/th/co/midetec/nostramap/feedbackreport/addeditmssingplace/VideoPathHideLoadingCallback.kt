/*
 * A callback that receives the path as its argument. It hides the loading dialog first and then
 * passes the path, Uri and file on.
 */
package th.co.midetec.nostramap.feedbackreport.addeditmssingplace

import android.net.Uri
import java.io.File

internal class VideoPathHideLoadingCallback(
    private val videoFile: File,
    private val activity: AddEditMissingPlaceActivity,
    private val uri: Uri
) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.loadingDialog.hideLoadingDialog()
        activity.addVideoFile(it, uri, videoFile)
    }

}
