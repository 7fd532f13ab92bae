/*
 * Collects an in-app feedback description with up to three images or one video, then passes a
 * FeedbackApplicationBody to ReporterDetailActivity. Taps on the add and remove areas go to
 * AddImageVideoViewModel. Its add events open a camera-or-picker chooser. createOutputMediaFile
 * records the target file in the shared imageName and imagePath fields, and onActivityResult reads
 * them back to find camera output. The result is compressed and handed back to the view model.
 * That view model's LiveData redraws the thumbnails and feeds the names, dates and paths into
 * ApplicationFeedbackViewModel. That view model's onClickNext event opens the reporter screen, and
 * an OK result from it finishes this screen with OK.
 */
package th.co.midetec.nostramap.feedbackreport.applicationfeedback

import android.content.Intent
import android.graphics.ImageDecoder
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.extension.getMediaDuration
import th.co.midetec.nostramap.extension.visible
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModel
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModelFactory
import th.co.midetec.nostramap.feedbackreport.reporterdetail.ReporterDetailActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.FeedbackApplicationBody
import th.co.midetec.nostramap.model.repository.permission.Permission
import th.co.midetec.nostramap.utils.CompressMedia
import th.co.midetec.nostramap.utils.ImageFilePath
import th.co.midetec.nostramap.utils.dateFormat
import th.co.midetec.nostramap.utils.formatMediaDate
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.midetec.nostramap.view.dialog.OneButtonDialog

class ApplicationFeedbackActivity : AbsBaseActivity() {
    /**
     * Request codes tell onActivityResult which chooser produced a result. FEEDBACK, OTHER and
     * NULL are the fixed values sent by feedbackLogging.
     */
    companion object {
        const val FEEDBACK_APPLICATION = "FEEDBACK_APPLICATION"
        const val GO_TO_APPLICATION_FEEDBACK = 1004
        private const val GET_PICTURE = 25623
        private const val GET_VIDEO = 25624

        private const val FEEDBACK = "Feedback"
        private const val OTHER = "Other"
        private const val NULL = "NULL"
    }
    /**
     * Holds the description and attachment metadata, and emits the body for the next screen.
     */
    private lateinit var applicationFeedbackViewModel: ApplicationFeedbackViewModel
    lateinit var addImageVideoViewModel: AddImageVideoViewModel
    /**
     * Writes picked bitmaps and videos into the cache and reports the output location through
     * callbacks.
     */
    private lateinit var compressMedia: CompressMedia
    /**
     * Loading dialog shown while a video is processed. Every video branch hides it again, on
     * success, on failure and on the too-long case.
     */
    private val loadingDialog = MyDialog(this)
    /**
     * File name of the most recent createOutputMediaFile call. The API 28+ gallery branch passes
     * it as the image name.
     */
    private var imageName = ""
    /**
     * "file:"-prefixed absolute path of the most recent output file. onActivityResult parses it as
     * the camera output URI, so it must be set before a result arrives.
     */
    private lateinit var imagePath: String
    private lateinit var permission: Permission

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target path when the activity is recreated while the camera app is
        // in front. Without this, reading the lateinit field in onActivityResult would throw.
        savedInstanceState?.getString("imagePath")?.let { imagePath = it }
        setContentView(R.layout.activity_application_feedback)
        initToolbar()
        initInstance()
        observeAddImageEvent()
        observeEventOnClick()
        feedbackLogging()
    }

    /**
     * Saves imagePath only when it has been assigned, because reading an uninitialized lateinit
     * property throws.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::imagePath.isInitialized) outState.putString("imagePath", imagePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // 1005 is the request code used by gotoReporterDetail. A successful report closes this
            // screen and passes OK to the caller.
            if (requestCode == 1005) {
                this.setResult(RESULT_OK)
                finish()
            } else if (requestCode == GET_PICTURE) {
                val imgPath = imagePath
                val imageUri = Uri.parse(imgPath)
                // Camera results usually carry no data. In that case the URI falls back to an
                // "output" extra and then to imagePath, the file that was handed to the camera.
                val tempUri = data?.getParcelableExtra<Uri>("output") ?: imageUri
                val dataUri = data?.data
                // A non-null data URI means the user picked from the gallery. A null one means the
                // camera wrote straight to the output file.
                if (dataUri != null) {
                    // ImageDecoder exists only from API 28. Older devices decode through
                    // MediaStore.Images.Media.getBitmap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val source = ImageDecoder.createSource(this.contentResolver, dataUri)
                        val bitmap = ImageDecoder.decodeBitmap(source) { _, _, _ -> }

                        // This call also overwrites imageName, so the name passed below matches
                        // the new cache file.
                        val outputFile = createOutputMediaFile("image")

                        // The callback gets the URI of the compressed copy. The path,
                        // last-modified date and name are taken from that copy, not from the
                        // picked original.
                        compressMedia.compressBitmapToCache(outputFile, bitmap) { compressUri ->
                            val pathImg = ImageFilePath.getPath(this, compressUri)

                            val img = File(pathImg)
                            val date = img.lastModified().dateFormat()
                            ExifInterface(pathImg).getLatLong()
                            addImageVideoViewModel.onGetImage(compressUri, date, null, img, imageName)

                        }
                    } else {
                        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, dataUri)
                        val outputFile = createOutputMediaFile("image")

                        compressMedia.compressBitmapToCache(outputFile, bitmap) { compressUri ->

                            val pathImg = ImageFilePath.getPath(this, compressUri)

                            val img = File(pathImg)
                            val name = img.name
                            val date = img.lastModified().dateFormat()
                            ExifInterface(pathImg).getLatLong()

                            addImageVideoViewModel.onGetImage(compressUri, date, null, img, name)

                        }
                    }
                } else {
                    // Camera branch: the file named by tempUri's path is used as is, without
                    // compression. For example, an imagePath of "file:/cache/x.jpg" gives the path
                    // "/cache/x.jpg".
                    val pathImg = tempUri?.path
                    val img = File(pathImg)
                    val name = img.name
                    val date = img.lastModified().dateFormat()
                    ExifInterface(pathImg ?: "").getLatLong()
                    addImageVideoViewModel.onGetImage(tempUri, date, null, img, name)
                }

            } else if (requestCode == GET_VIDEO) {
                val vidPath = imagePath
                // The data URI wins when present, otherwise the camera output path is used.
                // dataUri is kept separately to pick the branch below.
                var videoUri: Uri = Uri.parse(vidPath)
                val dataUri = data?.data
                videoUri = dataUri ?: videoUri

                loadingDialog.createLoadingDialog(false, false)

                if (dataUri != null) {

                    // Gallery video: the length is checked on the resolved file path before any
                    // processing starts.
                    val pathVideo = ImageFilePath.getPath(this, dataUri)
                    val video = File(pathVideo)

                    // Only media whose getMediaDuration value is at most 3 are processed. Longer
                    // ones get the max-length dialog and are not attached.
                    if (video.getMediaDuration(this) <= 3) {

                        // The success callback receives the path of the processed file. That
                        // file's URI, name and embedded creation date are what get attached.
                        compressMedia.processVideo(
                            dataUri,
                            {
                                loadingDialog.hideLoadingDialog()

                                val file = File(it)
                                val name = file.name
                                val localUri = Uri.fromFile(file)

                                // The date comes from the container's METADATA_KEY_DATE rather
                                // than the file timestamp. The retriever is released right after
                                // reading.
                                val mmr = MediaMetadataRetriever()
                                mmr.setDataSource(localUri.path)
                                val mediaDate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
                                    .formatMediaDate()
                                mmr.release()
                                addImageVideoViewModel.onGetVideo(
                                    localUri,
                                    mediaDate,
                                    null, file,
                                    name
                                )
                            }
                            , {
                                loadingDialog.hideLoadingDialog()
                            })
                    } else {
                        OneButtonDialog.showMaxLengthDialog(this)
                        loadingDialog.hideLoadingDialog()
                    }

                } else {

                    // Camera video: the capture file's own path is used, falling back to an empty
                    // path if the URI has none.
                    val filePath: String = videoUri.path ?: ""
                    val video = File(filePath)
                    if (video.getMediaDuration(this) <= 3) {

                        // On success, the processed path is used only for the location lookup,
                        // while the original URI and file are attached. On failure, the original
                        // path is used for everything, so the capture is attached either way.
                        compressMedia.processVideo(
                            videoUri,
                            {
                                loadingDialog.hideLoadingDialog()
                                addVideoFile(it, videoUri, video)
                            }
                            , {
                                addVideoFile(filePath, videoUri, video)
                                loadingDialog.hideLoadingDialog()
                            })
                    } else {
                        OneButtonDialog.showMaxLengthDialog(this)
                        loadingDialog.hideLoadingDialog()
                    }
                }
            }
        }
    }

    /**
     * Attaches a video using the given file's name and last-modified date. The location is read
     * from the file at pathVideo, which may differ from the video file.
     */
    fun addVideoFile(pathVideo: String, videoUri: Uri, video: File) {
        val name = video.name
        val date = video.lastModified().dateFormat()
        val latLong = ExifInterface(pathVideo).getLatLong()
        addImageVideoViewModel.onGetVideo(videoUri, date, latLong, video, name)
    }

    /**
     * Both view models come from ViewModelProvider scoped to this activity, so their state
     * survives configuration changes.
     */
    private fun initInstance() {
        permission = Permission(this, this)
        compressMedia = CompressMedia(this)
        addImageVideoViewModel = ViewModelProvider(
            this,
            AddImageVideoViewModelFactory(
                this
            )
        ).get(AddImageVideoViewModel::class.java)
        applicationFeedbackViewModel = ViewModelProvider(
            this,
            ApplicationFeedbackViewModelFactory(
                this
            )
        ).get(ApplicationFeedbackViewModel::class.java)
        findViewById<Button>(R.id.btn_next_application_feedback).setOnClickListener {
            val edtFeedback = findViewById<EditText>(R.id.edt_describe_application_feedback)
            applicationFeedbackViewModel.onClickButtonNext(edtFeedback.text.toString())
        }
        findViewById<ConstraintLayout>(R.id.add_image_application_feedback).setOnClickListener {
            addImageVideoViewModel.onAddImageClick()
        }
        findViewById<ConstraintLayout>(R.id.add_video_application_feedback).setOnClickListener {
            addImageVideoViewModel.onAddVideoClick()
        }
        // Each thumbnail slot in the image container has its own remove button. Slot image1,
        // image2 and image3 remove index 0, 1 and 2.
        findViewById<View>(R.id.view_image_application_feedback).apply {
            findViewById<View>(R.id.image1).findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
                addImageVideoViewModel.onRemoveImageAt(0)
            }
        }
        findViewById<View>(R.id.view_image_application_feedback).apply {
            findViewById<View>(R.id.image2).findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
                addImageVideoViewModel.onRemoveImageAt(1)
            }
        }
        findViewById<View>(R.id.view_image_application_feedback).apply {
            findViewById<View>(R.id.image3).findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
                addImageVideoViewModel.onRemoveImageAt(2)
            }
        }
        // The video container reuses the image1 slot layout, and there is only one video, so its
        // remove button takes no index.
        findViewById<View>(R.id.view_video_application_feedback).apply {
            findViewById<View>(R.id.image1).findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
                addImageVideoViewModel.onRemoveVideoAt()
            }
        }
        findViewById<EditText>(R.id.edt_describe_application_feedback).addTextChangedListener(
            checkInputData
        )
        // Sets the initial Next state. With an empty description the button starts disabled and
        // grey.
        setButtonNext()

    }

    /**
     * Add events open a chooser only when checkPermission returns true. Otherwise nothing is
     * launched here.
     */
    private fun observeEventOnClick() {
        applicationFeedbackViewModel.onClickNext.observe(this) {
            gotoReporterDetail(it)
        }
        addImageVideoViewModel.addImageEvent.observe(this) {
            if (permission.checkPermission()) {
                createChooser()
            }
        }

        addImageVideoViewModel.addVideoEvent.observe(this) {
            if (permission.checkPermission()) {
                createChooserVideo()
            }
        }
    }

    /**
     * Updates the Next button after every edit to the description.
     */
    private val checkInputData = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            setButtonNext()
        }
    }

    /**
     * Redraws the three image slots from the current list. Filled slots show a Glide thumbnail,
     * empty ones are hidden, and the counter shows size out of "3". For a list of two, slots 1 and
     * 2 are shown, slot 3 is hidden and the add button stays visible.
     */
    private fun observeAddImageEvent() {
        addImageVideoViewModel.images.observe(this) {
            if (it != null) {
                val size = it.size
                findViewById<View>(R.id.view_image_application_feedback).apply {
                    findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener {
                        addImageVideoViewModel.onAddImageClick()
                    }
                    findViewById<TextView>(R.id.tv_count_img).apply {
                        text = String.format(getString(R.string.images_counter), size, "3")
                    }

                    // The add button is shown first on every update, and the third-image branch
                    // below hides it again. So it disappears only when three images are present.
                    findViewById<ImageButton>(R.id.btn_add_image).apply {
                        visible(true)
                    }

                    val image1 = it.getOrNull(0)
                    val img1 = image1?.let {
                        this@ApplicationFeedbackActivity.findViewById<View>(R.id.view_image_application_feedback)
                            .visible(true)
                        this@ApplicationFeedbackActivity.findViewById<View>(R.id.image1).visible(true)
                        Glide.with(this@ApplicationFeedbackActivity)
                            .load(it).into(
                                findViewById<View>(R.id.view_image_application_feedback).run {
                                    findViewById<View>(R.id.image1)
                                        .findViewById<ImageView>(R.id.imv_task)
                                }
                            )
                    }
                    if (img1 == null) findViewById<View>(R.id.view_image_application_feedback)
                        .apply {
                            findViewById<View>(R.id.image1).visible(false)
                        }

                    val image2 = it.getOrNull(1)
                    val img2 = image2?.let {
                        this@ApplicationFeedbackActivity.findViewById<View>(R.id.image2).visible(true)
                        Glide.with(this@ApplicationFeedbackActivity)
                            .load(it).into(
                                findViewById<View>(R.id.view_image_application_feedback).run {
                                    findViewById<View>(R.id.image2)
                                        .findViewById<ImageView>(R.id.imv_task)
                                }
                            )
                    }
                    if (img2 == null) findViewById<View>(R.id.view_image_application_feedback)
                        .apply {
                            findViewById<View>(R.id.image2).visible(false)
                        }

                    val image3 = it.getOrNull(2)
                    // The let block ends with a non-null ImageButton, so the elvis branch runs
                    // only when there is no third image.
                    image3?.let {
                        this@ApplicationFeedbackActivity.findViewById<View>(R.id.image3).visible(true)
                        Glide.with(this@ApplicationFeedbackActivity)
                            .load(it).into(
                                findViewById<View>(R.id.view_image_application_feedback).run {
                                    findViewById<View>(R.id.image3)
                                        .findViewById<ImageView>(R.id.imv_task)
                                }
                            )
                        findViewById<ImageButton>(R.id.btn_add_image).apply {
                            visible(false)
                        }
                    } ?: findViewById<View>(R.id.image3).visible(false)
                }
            }
        }
        // With a video, the video container shows one thumbnail, a "1"/"1" counter and no add
        // button, and its extra slots are hidden. Without one, the counter reads "0"/"1" and the
        // add button returns.
        addImageVideoViewModel.video.observe(this) {
            if (it != null) {
                findViewById<View>(R.id.view_video_application_feedback).apply {
                    visible(true)
                    findViewById<View>(R.id.image1).apply {
                        visible(true)
                    }
                    findViewById<ImageButton>(R.id.btn_add_image).apply {
                        visible(true)
                        setOnClickListener {
                            addImageVideoViewModel.onAddVideoClick()
                        }
                    }
                    Glide.with(this@ApplicationFeedbackActivity)
                        .load(it).into(
                            findViewById<View>(R.id.view_video_application_feedback).run {
                                findViewById<View>(R.id.image1)
                                    .findViewById<ImageView>(R.id.imv_task)
                            }
                        )
                    findViewById<TextView>(R.id.tv_count_img).apply {
                        text = String.format(getString(R.string.images_counter), "1", "1")
                    }
                    findViewById<View>(R.id.image2).visible(false)
                    findViewById<View>(R.id.image3).visible(false)
                    findViewById<ImageButton>(R.id.btn_add_image).apply {
                        visible(false)
                    }
                }
            } else {
                findViewById<View>(R.id.view_video_application_feedback).apply {
                    findViewById<TextView>(R.id.tv_count_img).apply {
                        text = String.format(getString(R.string.images_counter), "0", "1")
                    }
                    findViewById<View>(R.id.image1).visible(false)
                    findViewById<ImageButton>(R.id.btn_add_image).apply {
                        visible(true)
                    }
                }
            }
        }

        addImageVideoViewModel.imagesName.observe(this) {
            // Null lists are not forwarded; an empty list is forwarded so removed images are
            // cleared from the feedback view model.
            if (it != null)
                applicationFeedbackViewModel.setSearchImage(it)
        }
        // Only non-null date lists are forwarded, the same way as the image names above.
        addImageVideoViewModel.imagesDate.observe(this) {
            if (it != null)
                applicationFeedbackViewModel.setSearchImageDate(it)
        }
        addImageVideoViewModel.imagesLocation.observe(this) {
            if (it != null) {
                it.size
            }
        }
        // Video name and date are forwarded even when null. Removing the video therefore also
        // clears them in the feedback view model.
        addImageVideoViewModel.videoName.observe(this) {
            applicationFeedbackViewModel.setSearchVideo(it)
        }

        addImageVideoViewModel.videoDate.observe(this) {
            applicationFeedbackViewModel.setSearchVideoDate(it)

        }
        addImageVideoViewModel.videoLocation.observe(this) {
        }
        // The processed media path is forwarded only when present.
        addImageVideoViewModel.mediaFile.observe(this) {
            if (it != null) {
                applicationFeedbackViewModel.setSearchMediaPath(it)
            }
        }
    }

    /**
     * The chooser's base intent is empty, so only the camera and picker intents are offered.
     * selectPicIntent runs before cameraIntent, so imagePath ends up pointing at the camera's
     * output file.
     */
    private fun createChooser() {
        val intent = Intent.createChooser(Intent(), "")
        val pickIntent = selectPicIntent()
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent(), pickIntent))
        startActivityForResult(intent, GET_PICTURE)
    }

    /**
     * Same order as createChooser: the picker's output file is created first and the camera's
     * last, so imagePath matches the recording target.
     */
    private fun createChooserVideo() {
        val intent = Intent.createChooser(Intent(), "")
        val pickIntent = selectVideoIntent()
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(videoIntent(), pickIntent))
        startActivityForResult(intent, GET_VIDEO)
    }

    private fun cameraIntent(): Intent {
        // Camera.
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val outputFile = createOutputMediaFile("image")

        // Save the image capture to a file.
        val outputUri = FileProvider.getUriForFile(
            this,
            "th.co.midetec.nostramap.provider", outputFile
        )

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        return takePhotoIntent
    }

    /**
     * createOutputMediaFile here does not change the intent. It only updates imageName and
     * imagePath, which cameraIntent then overwrites.
     */
    private fun selectPicIntent(): Intent {
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
        val outputFile = createOutputMediaFile("image")
        pickIntent.type = "image/*"
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE)
        pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        return pickIntent
    }

    private fun videoIntent(): Intent {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val outputFile = createOutputMediaFile("video")

        val outputUri = FileProvider.getUriForFile(
            this,
            "th.co.midetec.nostramap.provider", outputFile
        )
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)

        return takeVideoIntent
    }

    /**
     * As with the image picker, the output file only updates the shared fields. The picked video
     * comes back as the data URI.
     */
    private fun selectVideoIntent(): Intent {
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
        val outputFile = createOutputMediaFile("video")
        pickIntent.type = "video/*"
        return pickIntent
    }

    /**
     * Only builds a File object in cacheDir and does not create it on disk. The name is a 14-digit
     * ddMMyyyyHHmmss timestamp plus an extension, and two calls in the same second get the same
     * name.
     */
    private fun createOutputMediaFile(type: String): File {
        val dateString =
            SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(Date())
        // Any type other than "image" gets ".mp4". This local shadows the parameter.
        val type = if (type == "image") ".jpg" else ".mp4"
        val path: File = cacheDir
        imageName = "${dateString}$type"
        val outputFile = File(
            path.absolutePath,
            imageName
        )
        // Stored with a "file:" prefix so Uri.parse yields a file URI whose path is the absolute
        // path.
        imagePath = "file:${outputFile.absolutePath}"
        return outputFile
    }

    /**
     * The body travels as an extra, so FeedbackApplicationBody must be Parcelable or Serializable.
     * Request code 1005 routes the result back to onActivityResult.
     */
    private fun gotoReporterDetail(feedbackBody: FeedbackApplicationBody) {
        val intent =
            Intent(this, ReporterDetailActivity::class.java)
        intent.putExtra("FEEDBACK_BODY", feedbackBody)
        intent.putExtra("SOURCE_PAGE", FEEDBACK_APPLICATION)
        startActivityForResult(intent, 1005)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar_application_feedback))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = getContextWrapper().getStringResource(R.string.application_feedback)
        // setPadding takes pixels, so the visual spacing changes with screen density.
        findViewById<Toolbar>(R.id.toolbar_application_feedback).setPadding(0, 16, 0, 25)
        findViewById<Toolbar>(R.id.toolbar_application_feedback).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Any character counts, including spaces. Enabled gets the yellow background and dark text,
     * disabled gets grey with white text.
     */
    private fun setButtonNext() {
        if ((findViewById<EditText>(R.id.edt_describe_application_feedback).text?.length ?: 0) > 0) {
            findViewById<Button>(R.id.btn_next_application_feedback).isEnabled = true
            findViewById<Button>(R.id.btn_next_application_feedback).background =
                ContextCompat.getDrawable(this, R.drawable.round_yellow_btn_140)
            findViewById<Button>(R.id.btn_next_application_feedback).setTextColor(
                getColor(
                    R.color.color_414042
                )
            )

        } else {
            findViewById<Button>(R.id.btn_next_application_feedback).isEnabled = false
            findViewById<Button>(R.id.btn_next_application_feedback).background =
                ContextCompat.getDrawable(this, R.drawable.grey_bg_btn)
            findViewById<Button>(R.id.btn_next_application_feedback).setTextColor(
                getColor(
                    R.color.white
                )
            )

        }
    }
    /**
     * Runs from onCreate, so every recreation of the activity logs a new feedback view event.
     */
    private fun feedbackLogging() {
        val bundle = Bundle()
        val logs = Logs()
        bundle.putString("type", OTHER)

        logs.func = FEEDBACK
        logs.act = OTHER
        logs.value = NULL

        logging(
            logFunction = FEEDBACK,
            bundle = bundle,
            logs = logs
        )
    }

    /**
     * Sends the same event to Firebase and to the backend. The backend record gets dt as whole
     * seconds since the epoch, for example 1700000000123 ms becomes 1700000000.
     */
    private fun logging(
        logFunction: String,
        bundle: Bundle,
        logs: Logs
    ) {
        // Firebase
        FirebaseLogging.logActivity(
            this,
            logFunction,
            bundle
        )

        // Backend
        logs.dt = System.currentTimeMillis() / 1000
        val backendLog = AnalyticsApplication(this)
        backendLog.sendLog(logs)
    }

}
