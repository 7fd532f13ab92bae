/*
 * Stand-in for LightCompressor's VideoHelper (com.abedelazizshe.lightcompressorlibrary), see
 * VideoCompressor: the file path of a video's uri. A file uri gives its path; other uris are
 * copied into the cache folder, and the copy's path is given. An empty string when the video
 * cannot be read.
 */
package com.abedelazizshe.lightcompressorlibrary

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object VideoHelper {

    fun getMediaPath(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path ?: ""
        return try {
            val copy = File(context.cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "video")
            val input = context.contentResolver.openInputStream(uri) ?: return ""
            input.use { copy.outputStream().use { out -> it.copyTo(out) } }
            copy.path
        } catch (e: Exception) {
            ""
        }
    }
}
