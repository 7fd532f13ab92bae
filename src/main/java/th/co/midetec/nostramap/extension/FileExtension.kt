/*
 * Reads a media file's duration through MediaMetadataRetriever, releasing it even when reading
 * throws, and scales the milliseconds to seconds or minutes; a plain-function form serves callers
 * passing the file as an argument.
 */
package th.co.midetec.nostramap.extension

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File

fun File.getMediaDuration(context: Context, timeUnit: TimeUnit = TimeUnit.MINUTE) : Double {
    // A missing file yields 0.0 without opening a retriever.
    if (!exists()) return 0.0
    val retriever = MediaMetadataRetriever()
    val time = try {
        retriever.setDataSource(context, Uri.parse(absolutePath))
        // Absent duration metadata becomes 0.
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).let { it?.toLong() ?: 0 }
    } finally {
        retriever.release()
    }

    // MINUTE drops fractional seconds before dividing: 90500 ms gives 90 s, then 1.5.
    return if(timeUnit== TimeUnit.MINUTE) (time/1000).toDouble() / 60 else time.toDouble() / 1000
}

@JvmName("getMediaDurationOf")
fun getMediaDuration(file: File, context: Context, timeUnit: TimeUnit = TimeUnit.MINUTE) = file.getMediaDuration(context, timeUnit)
