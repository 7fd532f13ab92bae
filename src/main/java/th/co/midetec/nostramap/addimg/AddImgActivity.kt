/*
 * Lets the user add a photo or video, captured with the camera or picked from storage, and hands
 * its Uri to AddImgViewModel with a date taken from the file's last-modified time. The add-image
 * button goes through the view model's addImageEvent, which checks permission before opening a
 * chooser, while the add-video button opens its chooser directly. Before a chooser starts, the
 * capture target's "file:" Uri string is stored in imagePath or videoPath, and onActivityResult
 * falls back to it when no data Uri comes back. Both paths survive recreation through the
 * saved-instance Bundle. Observed base64 image strings are decoded and shown in up to three
 * preview views.
 */
package th.co.midetec.nostramap.addimg

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_img.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.visible
import th.co.midetec.nostramap.model.repository.permission.Permission
import th.co.midetec.nostramap.utils.EventObserver
import th.co.midetec.nostramap.utils.ImageFilePath
import th.co.midetec.nostramap.utils.dateFromLong

class AddImgActivity : AppCompatActivity() {

    private lateinit var viewModel: AddImgViewModel
    /**
     * A "file:" Uri string naming the last file from createImageFile; the camera branch of
     * onActivityResult reads it, so it must be set before that result arrives.
     */
    private lateinit var imagePath: String
    /**
     * The same for the recording target, set by getOutputMediaFile.
     */
    private lateinit var videoPath: String
    private lateinit var permission: Permission

    companion object {
        const val TAG = "AddImgActivity"
        const val IMAGE_DIRECTORY_NAME = "Android File Upload"
        /**
         * Request codes passed to startActivityForResult; onActivityResult branches on them to
         * tell picture results from video results.
         */
        private const val GET_PICTURE = 25623
        private const val GET_VIDEO = 25624
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_img)

        viewModel = ViewModelProvider(this,
            AddImgViewModelFactory(this))
            .get(AddImgViewModel::class.java)
        permission = Permission(this, this)
        // Restores the capture paths when the activity is recreated while the camera app was open;
        // without this, reading the lateinit imagePath in onActivityResult would throw
        // UninitializedPropertyAccessException.
        savedInstanceState?.getString("imagePath")?.let { imagePath = it }
        savedInstanceState?.getString("videoPath")?.let { videoPath = it }
        observeAddImageEvent()
        testbtn_add_img.setOnClickListener {
            viewModel.onAddImageClick()
        }
        testbtn_add_video.setOnClickListener {
            createChooserVideo()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized checks avoid that same exception when no chooser has been opened yet.
        if (::imagePath.isInitialized) outState.putString("imagePath", imagePath)
        if (::videoPath.isInitialized) outState.putString("videoPath", videoPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving imagePath and videoPath as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GET_PICTURE -> {
                    // Starts from the camera target; a returned data Uri replaces it. Parsing
                    // "file:/…/cache/IMG_x.jpg" gives a Uri whose path is the absolute file path
                    // used below.
                    var uri = Uri.parse(imagePath)
                    if (data != null) {
                        uri = data.data ?: uri
                    }

                    if (data != null) {
                        // Select from Gallery
                        data.data?.let {
                            val dataUri = it
                            // Resolves the content Uri to a file path so the file's last-modified
                            // time can serve as the photo's taken date.
                            val pathFile = ImageFilePath.getPath(this, dataUri)
                            val lastModified = (File(pathFile).lastModified())
                            val takenDateTime = lastModified.dateFromLong()

                            val exifInterface = ExifInterface(pathFile)
                            val latLong = exifInterface.latLong
                            // ImageDecoder exists only from API 28, so older versions decode
                            // through MediaStore.Images.Media.getBitmap.
                            if (Build.VERSION.SDK_INT >= 28) {
                                val source =
                                    ImageDecoder.createSource(contentResolver, dataUri)
                                val bitmap =
                                    ImageDecoder.decodeBitmap(source) { decoder, info, source ->
                                        //Original size
                                    }
                                // Re-encodes the picked image as a JPEG in the cache, so the view
                                // model gets a file Uri; this also reassigns imagePath to that new
                                // file.
                                compressBitmapToCache(bitmap) { webBitmap ->
                                    viewModel.onGetImage(webBitmap, takenDateTime= takenDateTime)
                                }
                            } else {
                                val bitmap =
                                    MediaStore.Images.Media.getBitmap(
                                        contentResolver, dataUri)
                                compressBitmapToCache(bitmap) { webBitmap ->
                                    viewModel.onGetImage(webBitmap, takenDateTime)
                                }
                            }
                            // Returning here stops the gallery case from falling through to the
                            // camera-file handling below.
                            return
                        }
                    }

                    // Take photo (Default)
                    val exif = ExifInterface(uri.path!!)
                    val latLong = exif.latLong
                    // Camera case: the capture app wrote into the file behind imagePath, so its
                    // path and modification time describe the new photo.
                    val lastModified = (File(uri.path).lastModified())
                    val takenDateTime = lastModified.dateFromLong()
                    viewModel.onGetImage(uri, takenDateTime = takenDateTime)
                }

                // A result carrying a data Uri is forwarded; without one the recorded file at
                // videoPath is forwarded.
                GET_VIDEO -> {
                    val uri = Uri.parse(videoPath)
                    val dataUri = data?.data
                    if (dataUri != null) {
                        dataUri.let {
                            val pathFile = ImageFilePath.getPath(this, it)
                            val mediaMetadataRetriever = MediaMetadataRetriever()
                            // The retriever is released right after its single read, since it
                            // holds native resources.
                            mediaMetadataRetriever.setDataSource(pathFile)
                            val location = mediaMetadataRetriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_LOCATION)
                            mediaMetadataRetriever.release()
                            val createdDate = File(pathFile).lastModified().dateFromLong()
                            viewModel.onGetImage(it, takenDateTime = createdDate)
                        }
                    } else {
                        val createdDate = File(uri.path!!).lastModified().dateFromLong()
                        viewModel.onGetImage(uri, takenDateTime = createdDate)
                    }
                }
            }
        }
    }

    private fun observeAddImageEvent() {
        viewModel.addImageEvent.observe(this, EventObserver {
            // If permission is not granted at this moment, no chooser opens for this event.
            if (permission.checkPermission()){
                createChooser()
            }
        })
        viewModel.addVideoEvent.observe(this, EventObserver {
            if (permission.checkPermission()){
                createChooserVideo()
            }
        })
        // Only the first three entries are shown, and each slot without an entry is hidden; a
        // two-item list shows testimage1 and testimage2 and hides testimage3. A null list leaves
        // the views unchanged.
        viewModel.images.observe(this, object : Observer<List<String>> {
            override fun onChanged(list: List<String>?) {
                list?.apply {
                    // test
                    getOrNull(0)?.let { url ->
                        testimage1.visible(true)
                        Glide.with(this@AddImgActivity).load(decodeBase64ToBytes(url))
                            .into(testimage1)
                    } ?: testimage1.visible(false)

                    getOrNull(1)?.let { url ->
                        testimage2.visible(true)
                        Glide.with(this@AddImgActivity).load(decodeBase64ToBytes(url))
                            .into(testimage2)
                    } ?: testimage2.visible(false)

                    getOrNull(2)?.let { url ->
                        testimage3.visible(true)
                        Glide.with(this@AddImgActivity).load(decodeBase64ToBytes(url))
                            .into(testimage3)
                    } ?: testimage3.visible(false)
                }

            }
        })
    }

    private fun createChooser() {
        // The empty target Intent carries no action of its own; the chooser's options come from
        // EXTRA_INITIAL_INTENTS.
        val chooserIntent = Intent.createChooser(Intent(), "")
        // selectPicIntent runs before cameraIntent, and both call createImageFile; the camera's
        // call comes last, so imagePath ends up naming the file the camera will write.
        val pickIntent = selectPicIntent()
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
            arrayOf(cameraIntent(), pickIntent))

        startActivityForResult(chooserIntent, GET_PICTURE)
    }

    private fun createChooserVideo() {
        val chooserIntent = Intent.createChooser(Intent(), "")
        // Same order for video: videoIntent runs last, so videoPath names the recording target.
        val pickVideoIntent = selectVideoIntent()
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
            arrayOf(videoIntent(), pickVideoIntent))
        startActivityForResult(chooserIntent, GET_VIDEO)
    }

    private fun cameraIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = createImageFile()
        // The authority must match a FileProvider declared for the app, and the file must lie in a
        // path it exposes, or getUriForFile throws IllegalArgumentException.
        val photoUri = FileProvider.getUriForFile(this,
            "th.co.midetec.nostramap.provider", photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

        return intent
    }

    private fun selectPicIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Called only to assign imagePath; the returned File is discarded and nothing is written
        // to disk.
        createImageFile()
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))

        return intent

    }

    private fun videoIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val photoFile = getOutputMediaFile()
        val photoUri = FileProvider.getUriForFile(this,
            "th.co.midetec.nostramap.provider", photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

        return intent
    }

    private fun selectVideoIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Called only to assign videoPath, as in selectPicIntent.
        getOutputMediaFile()
        intent.type = "video/*"
        return intent
    }

    private fun getOutputMediaFile() : File{
        // The timestamp has one-second resolution, so two calls within the same second produce the
        // same file name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        val mediaFile = File(cacheDir,
            "${"VID_$timeStamp"}.mp4")
        // Stored with a "file:" scheme so that Uri.parse in onActivityResult yields a Uri whose
        // path is this absolute path.
        videoPath = "file:${mediaFile.absolutePath}"

        return mediaFile
    }

    /**
     * Builds a timestamped JPEG File in the app cache directory and records it in imagePath;
     * creating the File object does not create the file on disk.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        val imageFileName = "${"IMG_$timeStamp"}.jpg"
        val storageDir = cacheDir
        val file = File(storageDir, imageFileName)
        imagePath = "file:${file.absolutePath}"

        return file
    }

    /**
     * Writes the bitmap as a full-quality JPEG into a fresh cache file, then passes that file's
     * Uri to onDone on the calling thread. An IOException from opening or writing the stream
     * propagates to the caller.
     */
    @Throws(IOException::class)
    private fun compressBitmapToCache(bitmap: Bitmap,
                                      onDone: (Uri) -> Unit) {
        val file =  createImageFile()
        val bos =  BufferedOutputStream(
            FileOutputStream(file))
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        bos.flush()
        bos.close()
        onDone(Uri.fromFile(file))
    }

    /**
     * Input shorter than 22 characters throws StringIndexOutOfBoundsException; Base64.decode
     * throws IllegalArgumentException when the rest is not valid base64.
     */
    private fun decodeBase64ToBytes(base64: String): ByteArray {
        // Skip the fixed-length data URI prefix, e.g. "data:image/png;base64,"
        val imageDataBytes =
            base64.substring(22)
        return Base64.decode(imageDataBytes,
            Base64.DEFAULT)

    }
}
