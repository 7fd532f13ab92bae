/*
 * Copies the content behind a Uri into a new file in the activity's files directory and returns
 * its absolute path, naming it by a millisecond timestamp with an extension chosen by the IMAGE or
 * VIDEO type string; also tests whether an Intent's flags are exactly the read-grant flag.
 */
package th.co.midetec.nostramap.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.io.copyTo

fun Uri.getPathFromUri(context: Context, type:String): String? {
    val parcelFileDescriptor = context.contentResolver.openFileDescriptor(this, "r")
    parcelFileDescriptor?.use { pfDescriptor ->
        val dir = (context as Activity).filesDir.absolutePath
        val timeStamp: String = SimpleDateFormat("ddMMyyyyHHmmssSSS", Locale.getDefault()).format(Date())
        // Any type other than IMAGE, VIDEO included, gets ".mp4".
        val ext = if(type==IMAGE) ".jpg" else ".mp4"
        val fileName = "$timeStamp$ext"

        val file = File(dir, fileName)
        val inputStream =
            FileInputStream(pfDescriptor.fileDescriptor)
        val outputStream = FileOutputStream(file)

        // Both streams close after the copy, even if it throws.
        inputStream.use { input -> outputStream.use { output -> input.copyTo(output) } }

        return file.absolutePath

    }
    // Reached when the resolver returns no descriptor.
    return null
}

fun Intent?.isFromGallery(): Boolean {
    // Exact equality: any extra flag makes this false.
    return this != null && this.flags == (Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

const val IMAGE = "image"
const val VIDEO = "video"
