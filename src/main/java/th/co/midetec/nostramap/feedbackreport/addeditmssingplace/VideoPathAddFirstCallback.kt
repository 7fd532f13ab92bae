/*
 * A parameterless callback that passes a stored path, Uri and file to the activity's addVideoFile,
 * then hides the loading dialog.
 */
package th.co.midetec.nostramap.feedbackreport.addeditmssingplace

import android.net.Uri
import java.io.File

internal class VideoPathAddFirstCallback(
    private val path: String,
    private val videoFile: File,
    private val activity: AddEditMissingPlaceActivity,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        activity.addVideoFile(path, uri, videoFile)
        activity.loadingDialog.hideLoadingDialog()
    }
}
