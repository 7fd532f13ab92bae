/*
 * Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary), a video compressor that
 * is not on Maven Central. It does not compress: start copies the video to the destination as it
 * is, on a background thread, and reports the start, the progress and the outcome to the listener
 * on the main thread. Only the members that the app calls.
 */
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VideoCompressor {

    /** The quality, bit rate and resolution settings are taken and have no effect: nothing is re-encoded. */
    fun start(
        context: Context,
        uris: Uri,
        destPath: String,
        listener: CompressionListener,
        configureWith: VideoQuality = VideoQuality.MEDIUM,
        isMinBitRateEnabled: Boolean = true,
        keepOriginalResolution: Boolean = false
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            listener.onStart()
            val error = withContext(Dispatchers.IO) {
                try {
                    val size = context.contentResolver.openAssetFileDescriptor(uris, "r")?.use { it.length } ?: -1L
                    val input = context.contentResolver.openInputStream(uris) ?: return@withContext "cannot read $uris"
                    input.use {
                        File(destPath).outputStream().use { out ->
                            val buffer = ByteArray(64 * 1024)
                            var copied = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                copied += n
                                if (size > 0) {
                                    val percent = copied * 100f / size
                                    withContext(Dispatchers.Main) { listener.onProgress(percent) }
                                }
                            }
                        }
                    }
                    null
                } catch (e: Exception) {
                    e.message ?: e.toString()
                }
            }
            if (error == null) listener.onSuccess() else listener.onFailure(error)
        }
    }
}
