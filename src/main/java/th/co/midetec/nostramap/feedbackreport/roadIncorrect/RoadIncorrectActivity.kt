/*
 * Lets the user report an incorrect road by entering a road name, choosing a location, and
 * attaching up to three images and one video before moving on to the reporter detail screen. Media
 * flows from chooser intents into onActivityResult, then through CompressMedia into
 * AddImageVideoViewModel. The activity observes that model's LiveData to redraw the media slots
 * and to forward names, dates and the media path to RoadIncorrectViewModel. The Next button is
 * enabled only while both the road name and the location string are non-empty. A click passes the
 * road name to RoadIncorrectViewModel, and its onClickNext event carries a FeedbackRoadBody to
 * ReporterDetailActivity. The imagePath and imageName fields are set when chooser intents are
 * built and read back when a picture or video result arrives.
 */
package th.co.midetec.nostramap.feedbackreport.roadIncorrect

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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.addlocation.SelectLocationActivity
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.extension.getMediaDuration
import th.co.midetec.nostramap.extension.visible
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModel
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModelFactory
import th.co.midetec.nostramap.feedbackreport.reporterdetail.ReporterDetailActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.FeedbackRoadBody
import th.co.midetec.nostramap.model.ResultItem
import th.co.midetec.nostramap.model.repository.permission.Permission
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.utils.CompressMedia
import th.co.midetec.nostramap.utils.dateFormat
import th.co.midetec.nostramap.utils.formatMediaDate
import th.co.midetec.nostramap.utils.ImageFilePath
import th.co.midetec.nostramap.view.CustomEditText
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.midetec.nostramap.view.dialog.OneButtonDialog

/**
 * Uses two view models: RoadIncorrectViewModel collects the report body, and
 * AddImageVideoViewModel owns the attached images and video and the click events that open the
 * choosers.
 */
class RoadIncorrectActivity : AbsBaseActivity() {

    private lateinit var permission: Permission
    private lateinit var roadIncorrectViewModel: RoadIncorrectViewModel
    private lateinit var addImageVideoViewModel: AddImageVideoViewModel
    /**
     * Multi-line text of the chosen place (name, address, coordinates), or empty when no place is
     * set. A non-empty value enables Next and stops a tap on the location row from opening the
     * picker again.
     */
    private var location = ""
    val loadingDialog = MyDialog(this)

    /**
     * Path of the most recent file from createOutputMediaFile, kept with a "file:" prefix so
     * Uri.parse gives back the file path. It must be set before a GET_PICTURE or GET_VIDEO result
     * is handled, because those branches parse it.
     */
    private lateinit var imagePath: String
    private lateinit var compressMedia: CompressMedia
    /**
     * File name from the latest createOutputMediaFile call; the picture branch on API 28+ passes
     * it as the image name.
     */
    private var imageName = ""

    /**
     * Fixed once, when the activity is constructed, from the default locale; any language other
     * than Thai falls back to English.
     */
    private val currentLanguage = if (Locale.getDefault().language == "th") "th" else "en"

    companion object {
        /**
         * Public request code so other screens can start this one for a result.
         */
        const val GO_TO_ROAD_INCORRECT = 1003
        /**
         * Request codes for the image and video choosers; onActivityResult uses them to tell the
         * two results apart.
         */
        private const val GET_PICTURE = 25623
        private const val GET_VIDEO = 25624
        /**
         * Passed as SOURCE_PAGE so ReporterDetailActivity can tell which feedback form sent the
         * body.
         */
        const val FEEDBACK_ROAD = "FEEDBACK_ROAD"
        private const val FEEDBACK = "Feedback"
        private const val EDITROAD = "EditRoad"
        private const val NULL = "NULL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // imagePath is restored before anything else. If the activity was recreated while the
        // camera or picker was open, the result handler still needs the output path.
        savedInstanceState?.getString("imagePath")?.let { imagePath = it }
        // The layout must be set before the init calls, because they all look up views.
        // initInstance must run before the observe methods, which use its lateinit view models.
        setContentView(R.layout.activity_road_incorrect)
        initToolbar()
        initInstance()
        observeEventOnClick()
        observeAddImageEvent()
        feedbackLogging()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check skips saving when no chooser has been opened yet; reading the
        // lateinit field then would throw.
        if (::imagePath.isInitialized) outState.putString("imagePath", imagePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled picker, camera or location screen leaves the
        // form unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 1005 is the code gotoReporterDetail uses. When the reporter detail step
                // succeeds, that OK is passed on to this screen's caller and the form closes.
                1005 -> {
                    setResult(RESULT_OK)
                    finish()
                }

                GET_PICTURE -> {
                    // The path prepared when the chooser was built is the default. An EXTRA_OUTPUT
                    // Uri in the returned intent replaces it.
                    var outputImageFile = Uri.parse(imagePath)
                    if (data?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) != null) {
                        outputImageFile =
                            data.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: outputImageFile
                    }
                    // A non-null data Uri means an image was picked from the gallery. Without one,
                    // the camera wrote into the prepared output file.
                    if (data != null && data.data != null) {
                        // The re-encoded copy has no EXIF, so the location is read from the
                        // picked image.
                        val location = contentResolver.openInputStream(data.data!!)?.use { ExifInterface(it).latLong }
                        // API 28+ decodes through ImageDecoder, and older versions through
                        // MediaStore.getBitmap. Both re-encode into a fresh cache file from
                        // createOutputMediaFile and report the compressed Uri, date and the EXIF
                        // location read above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val source = ImageDecoder.createSource(this.contentResolver, data.data!!)
                            val bitmap = ImageDecoder.decodeBitmap(source)
                            // This call also overwrites imageName, so the name passed below is the
                            // new cache file's name.
                            val file = createOutputMediaFile("image")
                            compressMedia.compressBitmapToCache(file, bitmap) {
                                val path = ImageFilePath.getPath(this, it)
                                val pathFile = File(path)
                                // The date is the compressed file's last-modified time, so it
                                // reflects when the copy was written.
                                val date = dateFormat(pathFile.lastModified())
                                addImageVideoViewModel.onGetImage(it, date, location, pathFile, imageName)
                            }
                        } else {
                            val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, data.data)
                            val file = createOutputMediaFile("image")
                            compressMedia.compressBitmapToCache(file, bitmap) {
                                val path = ImageFilePath.getPath(this, it)
                                val pathFile = File(path)
                                val name = pathFile.name
                                val date = dateFormat(pathFile.lastModified())
                                addImageVideoViewModel.onGetImage(it, date, location, pathFile, name)
                            }
                        }
                    } else { //normal case
                        // Camera case: name, date and location all come from the output file
                        // itself; an empty path is used when the Uri has none.
                        val pathFile = File(outputImageFile.path ?: "")
                        val name = pathFile.name
                        val date = dateFormat(pathFile.lastModified())
                        val location = ExifInterface(outputImageFile.path ?: "").latLong
                        addImageVideoViewModel.onGetImage(outputImageFile, date, location, pathFile, name)
                    }
                }

                GET_VIDEO -> {
                    var outputVideoFile = Uri.parse(imagePath)
                    if (data?.data != null) {
                        outputVideoFile = data.data ?: outputVideoFile
                    }
                    // The loading dialog is shown before the length check. Every branch below
                    // hides it: on success, on compression failure, or after the too-long dialog.
                    loadingDialog.createLoadingDialog(false, false)
                    if (data != null && data.data != null) {
                        val mPath = ImageFilePath.getPath(this, data.data!!)
                        val file = File(mPath)
                        // Only clips whose getMediaDuration value is at most 3 are processed;
                        // longer ones show the max-length dialog and are dropped.
                        if (getMediaDuration(file, this) <= 3) {
                            // The success callback receives the compressed file's path. The
                            // video's date is read from its container metadata, and no location is
                            // passed for picked videos.
                            compressMedia.processVideo(data.data!!, {
                                loadingDialog.hideLoadingDialog()
                                val outputFile = File(it)
                                val name = outputFile.name
                                val outputImageFile = Uri.fromFile(outputFile)
                                val mmr = MediaMetadataRetriever()
                                mmr.setDataSource(outputImageFile.path)
                                val date = formatMediaDate(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE))
                                mmr.release()
                                addImageVideoViewModel.onGetVideo(outputImageFile, date, null, outputFile, name)
                            }, {
                                loadingDialog.hideLoadingDialog()
                            })
                        } else {
                            OneButtonDialog.showMaxLengthDialog(this)
                            loadingDialog.hideLoadingDialog()
                        }
                    } else { //normal case
                        val file = File((outputVideoFile.path ?: ""))
                        if (getMediaDuration(file, this) <= 3) {
                            // Camera case: on success the compressed path is used only for the
                            // EXIF read in addVideoFile; the Uri, name and date stay those of the
                            // recorded file. On failure the original path is used, so the
                            // recording is still attached.
                            compressMedia.processVideo(outputVideoFile, {
                                loadingDialog.hideLoadingDialog()
                                addVideoFile(it, outputVideoFile, file)
                            }, {
                                addVideoFile((outputVideoFile.path ?: ""), outputVideoFile, file)
                                loadingDialog.hideLoadingDialog()
                            })
                        } else {
                            OneButtonDialog.showMaxLengthDialog(this)
                            loadingDialog.hideLoadingDialog()
                        }
                    }
                }

                // 25625 is the code gotoAddLocation uses. The picker returns the chosen place as a
                // ResultItem under "location key".
                25625 -> {
                    val location: ResultItem? = data?.getParcelableExtra("location key")
                    setLocation(location)
                }
            }
        }
    }

    /**
     * Sends a video to AddImageVideoViewModel, taking name and date from file and the location
     * from EXIF data read at path.
     */
    fun addVideoFile(path: String, outputVideoFile: Uri, file: File) {
        val name = file.name
        val date = dateFormat(file.lastModified())
        val location = ExifInterface(path).latLong
        addImageVideoViewModel.onGetVideo(outputVideoFile, date, location, file, name)
    }

    private fun initInstance() {
        permission = Permission(this, this)
        compressMedia = CompressMedia(this)

        roadIncorrectViewModel = ViewModelProvider(
            this, RoadIncorrectViewModelFactory(
                this, Services(this)
            )
        )[RoadIncorrectViewModel::class.java]

        addImageVideoViewModel = ViewModelProvider(
            this, AddImageVideoViewModelFactory(this))[AddImageVideoViewModel::class.java]

        // The road name is read at click time and handed to the view model; gotoReporterDetail
        // runs once the view model emits onClickNext.
        findViewById<Button>(R.id.btn_next_road_incorrect).setOnClickListener {
            roadIncorrectViewModel.onClickButtonNext(findViewById<CustomEditText>(R.id.edt_road_name).text)
        }
        findViewById<ConstraintLayout>(R.id.add_image_road_incorrect).setOnClickListener { addImageVideoViewModel.onAddImageClick() }
        findViewById<ConstraintLayout>(R.id.add_video_road_incorrect).setOnClickListener { addImageVideoViewModel.onAddVideoClick() }
        // Each remove button is bound to a fixed index: slots image1, image2 and image3 map to 0,
        // 1 and 2. The video view reuses the same slot layout but only uses image1.
        findViewById<View>(R.id.view_image_road_incorrect).findViewById<View>(R.id.image1)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener { addImageVideoViewModel.onRemoveImageAt(0) }
        findViewById<View>(R.id.view_image_road_incorrect).findViewById<View>(R.id.image2)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener { addImageVideoViewModel.onRemoveImageAt(1) }
        findViewById<View>(R.id.view_image_road_incorrect).findViewById<View>(R.id.image3)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener { addImageVideoViewModel.onRemoveImageAt(2) }
        findViewById<View>(R.id.view_video_road_incorrect).findViewById<View>(R.id.image1)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener { addImageVideoViewModel.onRemoveVideoAt() }
        // Once a place is set, the row does nothing; the clear button must reset location first.
        findViewById<LinearLayout>(R.id.v_location_road_incorrect).setOnClickListener { if (location == "") gotoAddLocation() }
        findViewById<CustomEditText>(R.id.edt_road_name).addTextChangedListener(checkInputData)
    }

    /**
     * Created when the activity is constructed, so it already exists when initInstance registers
     * it. Only afterTextChanged does anything: it re-checks whether Next may be enabled.
     */
    private val checkInputData = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            setButtonNext()
        }
    }

    private fun observeEventOnClick() {
        // The view model sends a ready FeedbackRoadBody here, which opens the reporter detail
        // step.
        roadIncorrectViewModel.onClickNext.observe(this, {
            gotoReporterDetail(it)
        })

        addImageVideoViewModel.addImageEvent.observe(this, Observer {
            // The chooser opens only when checkPermission returns true; otherwise this click has
            // no further effect here.
            if (permission.checkPermission())
                createChooser()
        })

        addImageVideoViewModel.addVideoEvent.observe(this, Observer {
            if (permission.checkPermission())
                createChooserVideo()
        })
    }

    private fun observeAddImageEvent() {
        // Redraws the three image slots from the list: each index that holds an item is shown and
        // loaded with Glide, and each empty one is hidden. For example, a list of two items gives
        // the counter "2" of "3", shows image1 and image2, hides image3 and keeps the add button.
        addImageVideoViewModel.images.observe(this, Observer {
            if (it != null) {
                val index = it.size
                val viewImage = findViewById<View>(R.id.view_image_road_incorrect)
                viewImage.findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener { addImageVideoViewModel.onAddImageClick() }
                viewImage.findViewById<TextView>(R.id.tv_count_img).text = String.format(
                    getString(R.string.images_counter),
                    index,
                    "3"
                )
                // The add button is shown first and hidden again only when a third image exists,
                // so it stays visible while the list is shorter than three.
                visible(viewImage.findViewById<ImageButton>(R.id.btn_add_image), true)
                if (it.getOrNull(0) != null) {
                    visible(viewImage, true)
                    visible(viewImage.findViewById<View>(R.id.image1), true)
                    Glide.with(this)
                        .load(it[0])
                        .into(viewImage.findViewById<View>(R.id.image1).findViewById<ImageView>(R.id.imv_task))
                } else {
                    visible(viewImage.findViewById<View>(R.id.image1), false)
                }
                if (it.getOrNull(1) != null) {
                    visible(viewImage.findViewById<View>(R.id.image2), true)
                    Glide.with(this)
                        .load(it[1])
                        .into(viewImage.findViewById<View>(R.id.image2).findViewById<ImageView>(R.id.imv_task))
                } else {
                    visible(viewImage.findViewById<View>(R.id.image2), false)
                }
                if (it.getOrNull(2) != null) {
                    visible(viewImage.findViewById<View>(R.id.image3), true)
                    Glide.with(this)
                        .load(it[2])
                        .into(viewImage.findViewById<View>(R.id.image3).findViewById<ImageView>(R.id.imv_task))
                    visible(viewImage.findViewById<ImageButton>(R.id.btn_add_image), false)
                } else {
                    visible(viewImage.findViewById<View>(R.id.image3), false)
                }
            }
        })
        // The video section has one slot. A video shows slot image1, sets the counter to 1 of 1
        // and hides the add button. Null hides the slot, sets 0 of 1 and shows the add button.
        addImageVideoViewModel.video.observe(this, {
            val viewVideo = findViewById<View>(R.id.view_video_road_incorrect)
            if (it != null) {
                visible(viewVideo, true)
                visible(viewVideo.findViewById<View>(R.id.image1), true)
                visible(viewVideo.findViewById<ImageButton>(R.id.btn_add_image), true)
                viewVideo.findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener { addImageVideoViewModel.onAddVideoClick() }
                Glide.with(this)
                    .load(it)
                    .into(viewVideo.findViewById<View>(R.id.image1).findViewById<ImageView>(R.id.imv_task))
                viewVideo.findViewById<TextView>(R.id.tv_count_img).text = String.format(
                    getString(R.string.images_counter),
                    "1",
                    "1"
                )
                visible(viewVideo.findViewById<View>(R.id.image2), false)
                visible(viewVideo.findViewById<View>(R.id.image3), false)
                visible(viewVideo.findViewById<ImageButton>(R.id.btn_add_image), false)
            } else {
                viewVideo.findViewById<TextView>(R.id.tv_count_img).text = String.format(
                    getString(R.string.images_counter),
                    "0",
                    "1"
                )
                visible(viewVideo.findViewById<View>(R.id.image1), false)
                visible(viewVideo.findViewById<ImageButton>(R.id.btn_add_image), true)
            }
        })
        // Image names and dates are passed on to RoadIncorrectViewModel only when non-null.
        addImageVideoViewModel.imagesName.observe(this, {
            if (it != null) {
                roadIncorrectViewModel.setSearchImage(it)
            }
        })

        addImageVideoViewModel.imagesDate.observe(this, {
            if (it != null) {
                roadIncorrectViewModel.setSearchImageDate(it)
            }
        })

        addImageVideoViewModel.imagesLocation.observe(this, {
            if (it != null) {
                if (it.size > 0) {

                }
            }
        })

        // Video name and date are passed on without a null check, so a cleared value reaches
        // RoadIncorrectViewModel too.
        addImageVideoViewModel.videoName.observe(this, {
            roadIncorrectViewModel.setSearchVideo(it)
        })

        addImageVideoViewModel.videoDate.observe(this, {
            roadIncorrectViewModel.setSearchVideoDate(it)
        })

        addImageVideoViewModel.videoLocation.observe(this, {

        })

        // The media file path is passed on only when non-null.
        addImageVideoViewModel.mediaFile.observe(this, {
            if (it != null) {
                roadIncorrectViewModel.setSearchMediaPath(it)
            }
        })
    }

    //region Image.
    private fun createChooser() {
        // An empty chooser whose EXTRA_INITIAL_INTENTS offer the camera and the gallery picker.
        // Both results arrive under GET_PICTURE.
        val chooserIntent = Intent.createChooser(Intent(), "")
        val pickIntent = selectPicIntent()
        // cameraIntent runs before selectPicIntent, and each calls createOutputMediaFile, so
        // imagePath and imageName end up holding the later call's values.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent(), pickIntent))
        startActivityForResult(chooserIntent, GET_PICTURE)
    }

    private fun createChooserVideo() {
        val chooserIntent = Intent.createChooser(Intent(), "")
        val pickIntent = selectVideoIntent()
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(videoIntent(), pickIntent))
        startActivityForResult(chooserIntent, GET_VIDEO)
    }

    /**
     * The camera is told to write to a new cache file, shared through FileProvider with the given
     * authority.
     */
    private fun cameraIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = createOutputMediaFile("image")
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "th.co.midetec.nostramap.provider", file)
        )
        return intent
    }

    private fun selectPicIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Called only to reset imagePath and imageName; the returned file is not used by this
        // intent.
        createOutputMediaFile("image")
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        return intent
    }
    //endregion


    //region Video.
    private fun videoIntent(): Intent {
        // Same as cameraIntent, but for recording video into a new .mp4 cache file.
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val file = createOutputMediaFile("video")
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "th.co.midetec.nostramap.provider", file)
        )
        return intent
    }

    private fun selectVideoIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // As in selectPicIntent, this only refreshes imagePath and imageName.
        createOutputMediaFile("video")
        intent.type = "video/*"
        return intent
    }
    //endregion

    private fun createOutputMediaFile(type: String): File {
        // The name is a 14-digit day-month-year-hour-minute-second stamp plus ".jpg" for "image"
        // or ".mp4" for any other type. Two calls within the same second therefore give the same
        // name.
        val timestamp = SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(Date())
        val extensionValue = if (type == "image") {
            ".jpg"
        } else {
            ".mp4"
        }
        val filePath = this.cacheDir.absolutePath
        imageName = "$timestamp$extensionValue"
        val file = File(filePath, imageName)
        // Side effects: imagePath and imageName are overwritten on every call. The result handlers
        // later read these fields, not the returned File.
        imagePath = "file:${file.absolutePath}"
        return file
    }

    private fun gotoReporterDetail(body: FeedbackRoadBody) {
        val intent = Intent(this, ReporterDetailActivity::class.java)
        intent.putExtra("FEEDBACK_BODY", body)
        intent.putExtra("SOURCE_PAGE", FEEDBACK_ROAD)
        // 1005 is matched in onActivityResult so a successful reporter step finishes this screen.
        startActivityForResult(intent, 1005)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_road_incorrect))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
            title = getContextWrapper().getStringResource(R.string.road_is_incorrect)
        }
        // setPadding takes pixels, so this spacing does not scale with screen density.
        findViewById<Toolbar>(R.id.toolbar_road_incorrect).setPadding(0, 16, 0, 24)
        findViewById<Toolbar>(R.id.toolbar_road_incorrect).setNavigationOnClickListener { onBackPressed() }
    }

    private fun gotoAddLocation(){
        val intent = SelectLocationActivity.getIntent(this)
        intent.putExtra("action_key", "add location")
        intent.putExtra("location key", "add nearby")
        // 25625 is matched in onActivityResult, which hands the returned ResultItem to
        // setLocation.
        startActivityForResult(intent, 25625)
    }

    private fun isThai(): Boolean {
        return currentLanguage == "th"
    }

    private fun setLocation(location: ResultItem?) {
        // For each field, the Thai or English variant is chosen by the fixed currentLanguage, and
        // null becomes an empty string.
        val nameL = (if (isThai()) location?.nameL else location?.nameE) ?: ""
        val lv1 = (if (isThai()) location?.adminLevel1L else location?.adminLevel1E) ?: ""
        val lv2 = (if (isThai()) location?.adminLevel2L else location?.adminLevel2E) ?: ""
        val lv3 = (if (isThai()) location?.adminLevel3L else location?.adminLevel3E) ?: ""
        val lv4 = (if (isThai()) location?.adminLevel4L else location?.adminLevel4E) ?: ""
        // Admin levels run from 4 down to 1. Trimming removes only the outer spaces, so an empty
        // middle level leaves a double space, for example "d  b a".
        val address = "$lv4 $lv3 $lv2 $lv1".trim()
        // %f prints six decimals, for example "13.700000, 100.500000".
        val latLon = String.format("%f, %f", location?.lat, location?.lon)
        // Joins name, address and coordinates on three lines, then trims. The result is stored
        // both here, where it gates Next and the location row, and in RoadIncorrectViewModel with
        // the raw lat and lon.
        this.location = String.format("%s\n%s\n%s", nameL, address, latLon).trim()
        roadIncorrectViewModel.setRoadLocation(location?.lat, location?.lon, this.location)
        // Swaps the add-location block for the display block and binds clear; the name line is
        // kept in location but not shown.
        findViewById<ConstraintLayout>(R.id.add_location_road_incorrect).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.show_location_road_incorrect).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_place_name_road_incorrect).text = address
        findViewById<TextView>(R.id.tv_place_lat_lon_road_incorrect).text = latLon
        findViewById<ImageButton>(R.id.btn_clear_location).setOnClickListener {
            setClearLocation()
        }
        setButtonNext()
        if (address.isNotEmpty() || latLon.isNotEmpty())
            visibleView(findViewById<TextView>(R.id.tv_location_title))
    }

    private fun setClearLocation() {
        // Clearing the string reopens the picker on a row tap and disables Next through
        // setButtonNext.
        location = ""
        findViewById<ConstraintLayout>(R.id.add_location_road_incorrect).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.show_location_road_incorrect).visibility = View.GONE
        // INVISIBLE rather than GONE keeps the title's space in the layout.
        findViewById<TextView>(R.id.tv_location_title).visibility = View.INVISIBLE
        setButtonNext()
    }

    /**
     * Called after each road-name edit and each location set or clear. Both conditions must hold,
     * and the background and text color are swapped to match the enabled state.
     */
    private fun setButtonNext() {
        val btnNext = findViewById<Button>(R.id.btn_next_road_incorrect)
        if (findViewById<CustomEditText>(R.id.edt_road_name).text?.isNotEmpty() == true && location != "") {
            btnNext.isEnabled = true
            btnNext.background = ContextCompat.getDrawable(this, R.drawable.round_yellow_btn_140)
            btnNext.setTextColor(getColor(R.color.color_414042))
        } else {
            btnNext.isEnabled = false
            btnNext.background = ContextCompat.getDrawable(this, R.drawable.grey_bg_btn)
            btnNext.setTextColor(getColor(R.color.white))
        }
    }

    /**
     * Logs the opening of this form once from onCreate, marking it as an EditRoad feedback with no
     * extra value.
     */
    private fun feedbackLogging() {
        val bundle = Bundle()
        bundle.putString("type", EDITROAD)
        val log = Logs()
        log.func = FEEDBACK
        log.act = EDITROAD
        log.value = NULL
        logging(FEEDBACK, bundle, log)
    }

    /**
     * The same event goes to Firebase with the bundle and to AnalyticsApplication with the Logs
     * object. dt is stamped in whole seconds just before sending.
     */
    private fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(this, logFunction, bundle)
        logs.apply {
            dt = System.currentTimeMillis() / 1000
        }
        AnalyticsApplication(this).sendLog(logs)
    }

}
