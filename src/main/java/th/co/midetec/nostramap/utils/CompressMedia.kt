/*
 * Stores media for upload: bitmaps are written as JPEG files, and videos picked by URI are
 * resolved to a file path and compressed into a destination file by the LightCompressor library on
 * a global coroutine. processVideo drives the video flow. It resolves the source path and asks
 * saveVideoFile for a destination on API 29 and above, or uses a fixed DCIM file below that. It
 * then reports the output path through onDone, or calls onFailure.
 */
package th.co.midetec.nostramap.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoHelper
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CompressMedia(val context: Context) {

    private var path: String? = null

    /**
     * Overwrites imgFile with the bitmap at JPEG quality 75 on the calling thread and passes back
     * a file URI for it. The stream is closed by use before onDone runs, so the callback sees the
     * complete file.
     */
    fun compressBitmapToCache(imgFile: File,bitmap: Bitmap, onDone: (Uri) -> Unit) {
        imgFile.also {
            BufferedOutputStream(FileOutputStream(it)).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)
                out.flush()
            }
            val uri = Uri.fromFile(it)
            onDone(uri)
        }
    }

    internal fun saveVideoFile(filePath: String?): File? {
        // A null filePath skips everything and returns null.
        filePath?.let {
            val videoFile = File(filePath)
            val timeStamp =
                SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(Date())
            val videoFileName = "$timeStamp.mp4"
            val movieDir = Environment.DIRECTORY_MOVIES
            val dcim = File(movieDir)
            // API 29 lands here too, because processVideo calls this for Q and above. It gets an
            // empty timestamp-named file in the public Downloads directory, which the compressor
            // later writes into.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                val downloads =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val newFile = File(downloads, videoFileName)
                // Names have one-second resolution, so two saves in the same second replace each
                // other's file.
                if (newFile.exists()) newFile.delete()
                try {
                    newFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return newFile
            } else {
                if (!dcim.exists()) {
                    dcim.mkdir()
                }
                // On API 30 and above a new MediaStore video entry is registered under Movies,
                // instead of writing to a public directory path directly.
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, videoFileName)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    put(MediaStore.Video.Media.RELATIVE_PATH, movieDir)
                }
                val collection = MediaStore.Video.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY
                )
                val fileUri = context.contentResolver.insert(collection, values)

                fileUri?.let {
                    context.contentResolver.openFileDescriptor(fileUri, "rw")
                        .use { descriptor ->
                            descriptor?.let {
                                FileOutputStream(descriptor.fileDescriptor).use { out ->
                                    FileInputStream(videoFile).use { inputStream ->
                                        val buf = ByteArray(4096)
                                        // Copies the whole source video in 4096-byte chunks; read
                                        // returns -1 at the end of the stream, which the sz <= 0
                                        // check stops on.
                                        while (true) {
                                            val sz = inputStream.read(buf)
                                            if (sz <= 0) break
                                            out.write(buf, 0, sz)
                                        }
                                    }
                                }
                            }
                        }
                    values.clear()
                    // Marks the entry as not pending so other apps can see it, then resolves its
                    // filesystem path for the compressor to write to.
                    values.put(MediaStore.Video.Media.IS_PENDING, 0)
                    context.contentResolver.update(fileUri, values, null, null)

                    return File(VideoHelper.getMediaPath(context, fileUri))
                }
            }
        }
    // Reached when filePath is null or the MediaStore insert returns no URI.
    return null
    }

    /**
     * A null uri returns without calling either callback. Otherwise the work runs on GlobalScope,
     * so it is not tied to the caller's lifecycle and is not cancelled with it.
     */
    fun processVideo(uri: Uri?, onDone: (String) -> Unit, onFailure: () -> Unit) {
        uri?.let {
            GlobalScope.launch {
                // Async task to get file path from Content Uri
                val job = async {
                    VideoHelper.getMediaPath(context, uri)
                        .ifEmpty { uri.path ?: "" } // If path is empty, use uri path instead
                }
                val filePath = job.await()
                val destFile =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Q and above
                        saveVideoFile(filePath)

                    } else {
                        // Below Q
                        val dcimFile =
                            File(
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM
                                ).toString()
                                    + File.separator
                                    + "vidpicker"
                            )

                        // Below API 29 every run writes to the same DCIM/vidpicker/converted.mp4,
                        // replacing the previous output.
                        if (!dcimFile.exists())
                            dcimFile.mkdir()

                        File("$dcimFile", "converted.mp4")
                    }

                // A null destination ends the work silently, with neither onDone nor onFailure
                // called.
                destFile?.also { desFile ->
                    VideoCompressor.start(
                        context = context,
                        uris = uri,
                        destPath = desFile.path,
                        listener = object : CompressionListener {
                            override fun onStart() {
                                //  Compression Start
                            }

                            override fun onSuccess() {
                                // On Compression Complete
                                onDone(desFile.path)
                                Log.e("TAG", "compression has been success")
                            }

                            override fun onFailure(failureMessage: String) {
                                // On Failure
                                onFailure()
                                Log.e("TAG", failureMessage)
                            }

                            override fun onProgress(percent: Float) {
                            }

                            // Cancellation is reported through the same onFailure callback as an
                            // error, so callers cannot tell the two apart.
                            override fun onCancelled() {
                                // On Cancelled
                                onFailure()
                                Log.e("TAG", "compression has been cancelled")
                            }

                        },
                        configureWith = VideoQuality.MEDIUM,
                        isMinBitRateEnabled = false,
                        keepOriginalResolution = false
                    )
                }
            }
        }
    }
}
