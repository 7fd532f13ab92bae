/*
 * Runs the "search results are incorrect" feedback form: the user enters a keyword and the
 * expected result, picks a place, and attaches images and a video before moving on to the
 * reporter-detail screen. Camera and picker results come back through onActivityResult and go to
 * AddImageVideoViewModel. Its LiveData is observed in observeAddImageEvent, which redraws the
 * thumbnails and copies names, dates and media paths into SearchResultsIncorrectViewModel.
 * imagePath and imageName are set by createOutputMediaFile before a chooser opens, and are read
 * back when the result arrives. The location string and the two required text fields together
 * decide whether Next is enabled.
 */
package th.co.midetec.nostramap.feedbackreport.searchincorrect

import android.Manifest
import android.app.Activity
import android.content.Context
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.addlocation.SelectLocationActivity
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.extension.getMediaDuration
import th.co.midetec.nostramap.extension.invisibleView
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.visible
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModel
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModelFactory
import th.co.midetec.nostramap.feedbackreport.RecentListFeedbackAdapter
import th.co.midetec.nostramap.feedbackreport.RecentListener
import th.co.midetec.nostramap.feedbackreport.reporterdetail.ReporterDetailActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.FeedbackSearchBody
import th.co.midetec.nostramap.model.ResultItem
import th.co.midetec.nostramap.model.repository.permission.Permission
import th.co.midetec.nostramap.search.SearchPreference
import th.co.midetec.nostramap.utils.CompressMedia
import th.co.midetec.nostramap.utils.dateFormat
import th.co.midetec.nostramap.utils.formatMediaDate
import th.co.midetec.nostramap.utils.ImageFilePath
import th.co.midetec.nostramap.view.CustomEditText
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.midetec.nostramap.view.dialog.OneButtonDialog

/**
 * Acts as the recent-keyword adapter's listener, so picking a recent entry fills the keyword
 * field. It also implements the loading-dialog callback, whose dismiss hook does nothing here.
 */
class SearchResultsIncorrectActivity : AbsBaseActivity(), RecentListener, MyDialog.OnLoadingDialog {

    /**
     * Created in initInstance. It recompresses picked images and processes videos inside
     * onActivityResult.
     */
    private lateinit var compressMedia: CompressMedia

    /**
     * Built with this activity at construction. Only the GET_VIDEO branch shows it, and each
     * outcome of that branch hides it again.
     */
    private val loadingDialog = MyDialog(this)

    /**
     * Replaced in initInstance with the stored recent keywords, and the same list is handed to the
     * adapter. It is only read to decide whether tapping the keyword field should reveal the list.
     */
    private var recentList = ArrayList<String>()

    /**
     * Holds "file:" plus the absolute path of the last cache file created. It is saved in
     * onSaveInstanceState and restored in onCreate, so a result can still find the captured file
     * if the activity is recreated while the camera is open.
     */
    private var imagePath = ""

    /**
     * Name part of the last output file: the ddMMyyyyHHmmss timestamp plus ".jpg" or ".mp4". It is
     * not saved in the bundle, so it is empty after recreation until the next file is created.
     */
    private var imageName = ""

    /**
     * Formatted text of the chosen place. Empty means no place is set: Next stays disabled and
     * tapping the location row opens the picker.
     */
    private var location = ""

    private var permissionNeed = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Built in initInstance. Its checkPermission result decides whether an add-image or add-video
     * event opens a chooser.
     */
    private lateinit var permission: Permission

    /**
     * Obtained through ViewModelProvider, so the same instance is returned after a configuration
     * change. It collects the form body and emits onClickNext.
     */
    private lateinit var searchResultsIncorrectViewModel: SearchResultsIncorrectViewModel

    private lateinit var recentAdapter: RecentListFeedbackAdapter

    lateinit var addImageVideoViewModel: AddImageVideoViewModel

    /**
     * Evaluated once when the activity is constructed: "th" when the default locale's language is
     * Thai, otherwise "en". For example, a ja_JP locale gives "en". isThai reads this value to
     * choose between the L and E name fields of a place.
     */
    private val currentLanguage: String = run {
        val local = Locale.getDefault()
        when (local.language) {
            "th" -> {
                "th"
            }
            else -> {
                "en"
            }
        }
    }

    /**
     * The order of these calls matters. imagePath is restored before anything can read it, and the
     * layout is set before findViewById is called. initInstance assigns the lateinit view models
     * that both observe methods subscribe to, so it must run before them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("imagePath")?.let { imagePath = it }
        setContentView(R.layout.activity_search_results_incorrect)
        initToolbar()
        initInstance()
        observeEventOnClick()
        observeAddImageEvent()
        feedbackLogging()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imagePath", imagePath)
    }

    /**
     * Only RESULT_OK results are handled; a cancelled camera or picker leaves the form unchanged.
     * The request code tells which flow returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GET_PICTURE -> {
                    // Camera case: the output URI comes from the returned EXTRA_OUTPUT when
                    // present, otherwise from the path stored before launch.
                    val imageUri = Uri.parse(imagePath)
                    val uri: Uri = data?.getParcelableExtra(MediaStore.EXTRA_OUTPUT) ?: imageUri
                    val dataUri = data?.data

                    // A non-null data URI means the picker returned content. The image is decoded
                    // and re-compressed into a new cache file, and the name and date are read from
                    // that copy; the EXIF location from the picked image, as the copy has none.
                    if (dataUri != null) {
                        // GPS coordinates are read from the original stream before decoding.
                        // getLatLong gives null when the image has no location tags, and use
                        // closes the stream afterwards.
                        val imgLocation = contentResolver.openInputStream(dataUri)?.use { ExifInterface(it).latLong }
                        // API 28 and later decode with ImageDecoder; older versions fall back to
                        // MediaStore.Images.Media.getBitmap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val source = ImageDecoder.createSource(contentResolver, dataUri)
                            val bitmap = ImageDecoder.decodeBitmap(source, ImageDecoder.OnHeaderDecodedListener { decoder, info, source ->  })
                            // Creating the target file also overwrites imagePath and imageName
                            // with this new cache file.
                            val imageFile = createOutputMediaFile("image")
                            // The callback value is resolved to a file path. That file's
                            // last-modified time, formatted by dateFormat, becomes the image date.
                            compressMedia.compressBitmapToCache(imageFile, bitmap) {
                                val path = ImageFilePath.getPath(this, it)
                                val file : File = File(path)
                                val imgDate = file.lastModified().dateFormat()

                                addImageVideoViewModel.onGetImage(it, imgDate, imgLocation, file, imageName)
                            }
                        } else {
                            val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, dataUri)
                            val imageFile = createOutputMediaFile("image")
                            compressMedia.compressBitmapToCache(imageFile, bitmap!!) {
                                val path = ImageFilePath.getPath(this, it)
                                val file : File = File(path)
                                val imgName = file.name
                                val imgDate = file.lastModified().dateFormat()

                                addImageVideoViewModel.onGetImage(it, imgDate, imgLocation, file, imgName)
                            }
                        }
                    } else {
                        // For a stored imagePath such as "file:/data/cache/x.jpg", Uri.parse
                        // yields the path "/data/cache/x.jpg". That path is used for the name, the
                        // date and the EXIF coordinates.
                        val path = uri.path
                        val file = File(path)
                        val imgName = file.name
                        val imgDate = file.lastModified().dateFormat()
                        val exifInterface = ExifInterface(path ?: "")
                        val imgLocation = exifInterface.latLong

                        addImageVideoViewModel.onGetImage(uri, imgDate, imgLocation, file, imgName)
                    }
                }
                // Starts from the path stored before launch, and switches to the returned content
                // URI when the picker supplied one.
                GET_VIDEO -> {
                    var videoUri = Uri.parse(imagePath)

                    if (data != null) {
                        if (data.data != null) {
                            videoUri = data.data!!
                        }
                    }

                    // Shown before branching. Every branch below, including the too-long and
                    // failure cases, hides it again.
                    loadingDialog.createLoadingDialog(false, false)

                    // Picked-video case. The return stops control from also running the
                    // recorded-file branch below.
                    data?.data?.let {
                        val path = ImageFilePath.getPath(this, it)
                        val file = File(path)

                        // Only media whose getMediaDuration value is at most 3 is processed.
                        // Anything longer shows the max-length dialog and attaches nothing.
                        if (file.getMediaDuration(this) <= 3) {
                            // processVideo takes a success callback, which receives the output
                            // path string, and a failure callback.
                            compressMedia.processVideo(it, {
                                loadingDialog.hideLoadingDialog()
                                val videoFile = File(it)
                                val videoName = videoFile.name
                                val data = Uri.fromFile(videoFile)
                                // The recording date is taken from the processed file's
                                // METADATA_KEY_DATE. The retriever is released as soon as the date
                                // has been read.
                                val metaRetriever = MediaMetadataRetriever()
                                metaRetriever.setDataSource(data.path)
                                val videoDate =
                                    formatMediaDate(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE))
                                metaRetriever.release()

                                // Picked videos are passed on with no coordinates.
                                addImageVideoViewModel.onGetVideo(
                                    data, videoDate, null, videoFile, videoName
                                )
                            }, {
                                // On failure only the dialog is hidden, so the picked video is not
                                // attached.
                                loadingDialog.hideLoadingDialog()
                            })
                        } else {
                            OneButtonDialog.showMaxLengthDialog(this)
                            loadingDialog.hideLoadingDialog()
                        }
                        return
                    }

                    // Recorded-video case: the file named by the stored path, which the recorder
                    // wrote through the FileProvider URI.
                    val vPath = videoUri.path ?: ""
                    val videoFile = File(vPath)

                    if (videoFile.getMediaDuration(this) <= 3) {
                        // If processing fails, the original recorded file is attached using its
                        // own path, so the recording is still added.
                        compressMedia.processVideo(videoUri, {
                            loadingDialog.hideLoadingDialog()
                            addVideoFile(it, videoUri, videoFile)
                        }, {
                            addVideoFile(vPath, videoUri, videoFile)
                            loadingDialog.hideLoadingDialog()
                        })
                    } else {
                        OneButtonDialog.showMaxLengthDialog(this)
                        loadingDialog.hideLoadingDialog()
                    }
                }
                // The picker returns a ResultItem under "location key". Next is re-checked
                // afterwards because the location string has just changed.
                REQUEST_ADD_LOCATION->{
                    setLocation(data?.getParcelableExtra("location key"))
                    setButtonNext()

                }
                // 1005 is the request code used by gotoReporterDetail. A successful report closes
                // this form and passes RESULT_OK on to whoever opened it.
                1005 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {
                }
            }
        }

    }

    /**
     * Builds the video details from file: its name, its last-modified date formatted by
     * dateFormat, and the coordinates ExifInterface reads at path. These go to onGetVideo together
     * with uri.
     */
    fun addVideoFile(path: String, uri: Uri, file: File) {
        val videoName = file.name
        val dateTime = file.lastModified().dateFormat()
        val exifInterface = ExifInterface(path)
        val latLong = exifInterface.latLong
        addImageVideoViewModel.onGetVideo(uri, dateTime, latLong, file, videoName)
    }

    override fun onDialogDismiss() {
    }

    private fun isThai() : Boolean {
        return currentLanguage == "th"
    }

    /**
     * Chooses the Thai (L) or English (E) fields, then joins admin levels 4, 3, 2 and 1 with
     * single spaces. trim only strips the ends, so levels "A", null, "C", "D" give "A  C D" with
     * the inner double space kept. lat 13.75 and lon 100.5 format as "13.750000, 100.500000".
     */
    private fun setLocation(parcelableExtra: ResultItem?) {
        val place = parcelableExtra
        val thai = isThai()
        val name = (if (thai) place?.nameL else place?.nameE) ?: ""
        val state = if (thai) place?.adminLevel1L else place?.adminLevel1E
        val district = if (thai) place?.adminLevel2L else place?.adminLevel2E
        val khet = if (thai) place?.adminLevel3L else place?.adminLevel3E
        val khwaeng = if (thai) place?.adminLevel4L else place?.adminLevel4E
        val strAdmin = "${khwaeng ?: ""} ${khet ?: ""} ${district ?: ""} ${state ?: ""}"
        val adminDetail = strAdmin.trim()
        val latLon = String.format("%f, %f", place?.lat, place?.lon) ?: ""
        location = String.format("%s %s %s", name, adminDetail, latLon) ?: ""

        // Sends the coordinates and the combined text to the view model, so the feedback body
        // carries the chosen place.
        searchResultsIncorrectViewModel.setSearchLocation(place?.lat,place?.lon,location,null)


        // Swaps the "add location" panel for the filled-in panel, and shows the name, admin text
        // and coordinates on separate lines.
        findViewById<ConstraintLayout>(R.id.add_location_search_results).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.show_location_search_results).visibility =
            View.VISIBLE
        findViewById<TextView>(R.id.tv_place_name).text = name
        findViewById<TextView>(R.id.tv_place_detail).text = adminDetail
        findViewById<TextView>(R.id.tv_place_lat_lon).text = latLon
        // The clear button is bound again on every selection. Each time it undoes this method
        // through setClearLocation.
        findViewById<ImageButton>(R.id.btn_clear_location).setOnClickListener {
            setClearLocation()
        }

        if(name.isEmpty() && adminDetail.isEmpty() && latLon.isEmpty())
            findViewById<TextView>(R.id.tv_location_title).invisibleView()
        else
            findViewById<TextView>(R.id.tv_location_title).visibleView()

    }

    /**
     * Reverses setLocation on screen. Emptying location disables Next again and lets the location
     * row open the picker.
     */
    private fun setClearLocation() {
        location = ""
        findViewById<ConstraintLayout>(R.id.add_location_search_results).visibility =
            View.VISIBLE
        findViewById<ConstraintLayout>(R.id.show_location_search_results).visibility =
            View.GONE
        findViewById<TextView>(R.id.tv_location_title).visibility =
            View.GONE
        setButtonNext()
    }

    private fun initInstance() {
        permission = Permission(this, this)
        recentList = getRecentList()
        compressMedia = CompressMedia(this)

        // Both factories receive this activity. ViewModelProvider returns the existing instances
        // after recreation.
        searchResultsIncorrectViewModel =
            ViewModelProvider(this, SearchResultsIncorrectViewModelFactory(this))
                .get(SearchResultsIncorrectViewModel::class.java)

        addImageVideoViewModel =
            ViewModelProvider(this, AddImageVideoViewModelFactory(this))
                .get(AddImageVideoViewModel::class.java)

        findViewById<RecyclerView>(R.id.rcv_recent_list_search_results).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recentAdapter = RecentListFeedbackAdapter(recentList)
        recentAdapter.setListener(this@SearchResultsIncorrectActivity)
        findViewById<RecyclerView>(R.id.rcv_recent_list_search_results)
            .adapter = recentAdapter

        // Sends the keyword and expected result as the fields' Editable text, and the description
        // as a String. The view model answers through onClickNext, which observeEventOnClick turns
        // into navigation.
        findViewById<Button>(R.id.btn_next_search_results).setOnClickListener {
            searchResultsIncorrectViewModel.onClickButtonNext(
                findViewById<CustomEditText>(R.id.edt_keyword).text,
                findViewById<CustomEditText>(R.id.edt_expected_results).text,
                findViewById<EditText>(R.id.edt_describe_detail_search_results).text.toString()
            )
        }

        // The row opens the picker only while no place is set. To pick a different place, the user
        // must clear the current one first.
        findViewById<LinearLayout>(R.id.v_location).onSingleClick {
            if (location.equals("")) {
                gotoAddLocation()
            }
        }

        // Tapping the keyword field reveals the recent list only when it has at least one entry.
        findViewById<CustomEditText>(R.id.edt_keyword).setOnClickListener {
            if (recentList.size > 0) {
                findViewById<RecyclerView>(R.id.rcv_recent_list_search_results).visibility =
                    View.VISIBLE
            }
        }
        findViewById<CustomEditText>(R.id.edt_keyword).isFocusableInTouchMode(false)

        findViewById<ConstraintLayout>(R.id.add_image_search_results).setOnClickListener {
            addImageVideoViewModel.onAddImageClick()
        }

        findViewById<ConstraintLayout>(R.id.add_video_search_results).setOnClickListener {
            addImageVideoViewModel.onAddVideoClick()
        }

        // Each image slot's remove button removes by position: image1 removes index 0, image2
        // index 1, image3 index 2. This matches the order in which observeAddImageEvent fills the
        // slots.
        findViewById<View>(R.id.view_image_application_feedback)
            .findViewById<View>(R.id.image1)
            .findViewById<ImageButton>(R.id.btn_remove_image)
            .setOnClickListener {
                addImageVideoViewModel.onRemoveImageAt(0)
            }

        findViewById<View>(R.id.view_image_application_feedback)
            .findViewById<View>(R.id.image2)
            .findViewById<ImageButton>(R.id.btn_remove_image)
            .setOnClickListener {
                addImageVideoViewModel.onRemoveImageAt(1)
            }
        findViewById<View>(R.id.view_image_application_feedback)
            .findViewById<View>(R.id.image3)
            .findViewById<ImageButton>(R.id.btn_remove_image)
            .setOnClickListener {
                addImageVideoViewModel.onRemoveImageAt(2)
            }

        // The video view has a single slot, so its remove button takes no index.
        findViewById<View>(R.id.view_video_application_feedback)
            .findViewById<View>(R.id.image1)
            .findViewById<ImageButton>(R.id.btn_remove_image)
            .setOnClickListener {
                addImageVideoViewModel.onRemoveVideoAt()
            }

        // Both required fields re-run setButtonNext after every edit, so Next follows the input as
        // it changes.
        findViewById<CustomEditText>(R.id.edt_keyword).addTextChangedListener(checkInputData)
        findViewById<CustomEditText>(R.id.edt_expected_results)
            .addTextChangedListener(checkInputData)

        // Sets the starting state. With empty fields and no location, Next starts disabled and
        // grey.
        setButtonNext()
    }

    /**
     * The extras tell SelectLocationActivity what to do. Its result arrives under
     * REQUEST_ADD_LOCATION.
     */
    private fun gotoAddLocation(){
        val intent = SelectLocationActivity.getIntent(this)
        intent.putExtra("action_key", "add location")
        intent.putExtra("location key", "search")

        startActivityForResult(intent, REQUEST_ADD_LOCATION)
    }

    /**
     * Add-image and add-video events open a chooser only when the permission check passes;
     * otherwise nothing opens from here.
     */
    private fun observeEventOnClick() {
        searchResultsIncorrectViewModel.onClickNext.observe(this,
            Observer<FeedbackSearchBody> {
                gotoReporterDetail(it)
            })
        addImageVideoViewModel.addImageEvent.observe(this, Observer {
            if (permission.checkPermission()) {
                createChooser()
            }
        })

        addImageVideoViewModel.addVideoEvent.observe(this, Observer {
            if (permission.checkPermission()) {
                createChooserVideo()
            }
        })
    }

    /**
     * On each image-list update, slot i shows element i and hides when that index is missing. The
     * counter gets the count with "3", and the add button hides once a third image exists. For
     * example, a two-item list shows image1 and image2, hides image3, and keeps the add button
     * visible.
     */
    private fun observeAddImageEvent() {
        addImageVideoViewModel.images.observe(this, Observer {
            if (it != null) {
                val imageCount = it.size
                findViewById<View>(R.id.view_image_application_feedback)
                    .findViewById<ImageButton>(R.id.btn_add_image)
                    .setOnClickListener {
                        addImageVideoViewModel.onAddImageClick()
                    }

                findViewById<View>(R.id.view_image_application_feedback)
                    .findViewById<TextView>(R.id.tv_count_img).text =
                    String.format(getString(R.string.images_counter), imageCount, "3")
                findViewById<View>(R.id.view_image_application_feedback)
                    .findViewById<ImageButton>(R.id.btn_add_image).visible(true)

                val img1 = it.getOrNull(0)
                if (img1 != null) {
                    findViewById<View>(R.id.view_image_application_feedback).visible(true)
                    findViewById<View>(R.id.image1).visible(true)
                    if (Glide.with(this)
                            .load(img1)
                            .into(findViewById<View>(R.id.view_image_application_feedback)
                                .findViewById<View>(R.id.image1)
                                .findViewById<ImageView>(R.id.imv_task)) == null
                    ) {
                        findViewById<View>(R.id.view_image_application_feedback)
                            .findViewById<View>(R.id.image1).visible(false)
                    }
                } else {
                    findViewById<View>(R.id.view_image_application_feedback)
                        .findViewById<View>(R.id.image1).visible(false)
                }

                val img2 = it.getOrNull(1)
                if (img2 != null) {
                    findViewById<View>(R.id.image2).visible(true)
                    if (Glide.with(this)
                            .load(img2)
                            .into(
                                findViewById<View>(R.id.view_image_application_feedback)
                                    .findViewById<View>(R.id.image2)
                                    .findViewById<ImageView>(R.id.imv_task)
                            ) == null
                    ) {
                        findViewById<View>(R.id.view_image_application_feedback)
                            .findViewById<View>(R.id.image2).visible(false)
                    }
                } else {
                    findViewById<View>(R.id.view_image_application_feedback)
                        .findViewById<View>(R.id.image2).visible(false)
                }

                val img3 = it.getOrNull(2)
                if (img3 != null) {
                    findViewById<View>(R.id.image3).visible(true)
                    Glide.with(this)
                        .load(img3)
                        .into(
                            findViewById<View>(R.id.view_image_application_feedback)
                                .findViewById<View>(R.id.image3)
                                .findViewById<ImageView>(R.id.imv_task)
                        )
                    findViewById<View>(R.id.view_image_application_feedback)
                        .findViewById<ImageButton>(R.id.btn_add_image).visible(false)
                } else {
                    findViewById<View>(R.id.view_image_application_feedback)
                        .findViewById<View>(R.id.image3).visible(false)
                }
            }
        })

        // A non-null video shows its thumbnail and a "1"/"1" counter, and hides the add button and
        // the two extra slots. Null hides the slot, shows the add button and sets the counter to
        // "0"/"1".
        addImageVideoViewModel.video.observe(this, Observer {
            if (it != null) {
                findViewById<View>(R.id.view_video_application_feedback).visible(true)
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<View>(R.id.image1).visible(true)
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<ImageButton>(R.id.btn_add_image).visible(true)
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener {
                        addImageVideoViewModel.onAddVideoClick()
                    }
                Glide.with(this)
                    .load(it)
                    .into(
                        findViewById<View>(R.id.view_video_application_feedback)
                            .findViewById<View>(R.id.image1)
                            .findViewById<ImageView>(R.id.imv_task)
                    )
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<TextView>(R.id.tv_count_img)
                    .setText(String.format(getString(R.string.images_counter), "1", "1"))
                findViewById<View>(R.id.view_video_application_feedback).findViewById<View>(R.id.image2)
                    .visible(false)
                findViewById<View>(R.id.view_video_application_feedback).findViewById<View>(R.id.image3)
                    .visible(false)
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<ImageButton>(R.id.btn_add_image).visible(false)
            } else {
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<TextView>(R.id.tv_count_img)
                    .text = String.format(getString(R.string.images_counter), "0", "1")
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<View>(R.id.image1)
                    .visible(false)
                findViewById<View>(R.id.view_video_application_feedback)
                    .findViewById<ImageButton>(R.id.btn_add_image).visible(true)
            }
        })
        // These observers copy media details into the search view model as they change, so the
        // body built on Next matches what is attached.
        addImageVideoViewModel.imagesName.observe(this, Observer {
            if (it != null) {
                searchResultsIncorrectViewModel.setSearchImage(it)
            }
        })
        addImageVideoViewModel.imagesDate.observe(this, Observer {
            if (it != null) {
                searchResultsIncorrectViewModel.setSearchImageDate(it)
            }
        })
        addImageVideoViewModel.imagesLocation.observe(this, Observer {
            if (it != null) {
                val size = it.size
            }
        })
        // Video name and date are forwarded without a null check, so a null value also reaches the
        // view model.
        addImageVideoViewModel.videoName.observe(this, Observer {
            searchResultsIncorrectViewModel.setSearchVideo(it)
        })
        addImageVideoViewModel.videoDate.observe(this, Observer {
            searchResultsIncorrectViewModel.setSearchVideoDate(it)
        })
        addImageVideoViewModel.videoLocation.observe(this, Observer {
        })
        addImageVideoViewModel.mediaFile.observe(this, Observer {
            if (it != null) {
                searchResultsIncorrectViewModel.setSearchMediaPath(it)
            }
        })

    }

    /**
     * Wraps an empty intent and adds the camera and picker as initial choices. Whichever one the
     * user picks returns under GET_PICTURE.
     */
    private fun createChooser() {
        val chooserIntent = Intent.createChooser(Intent(), "")
        val pickIntent = selectPicIntent()
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent(), pickIntent)
        )

        startActivityForResult(chooserIntent, GET_PICTURE)
    }

    private fun createChooserVideo() {
        val chooserIntent = Intent.createChooser(Intent(), "")
        val pickIntent = selectVideoIntent()
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS, arrayOf(videoIntent(), pickIntent)
        )

        startActivityForResult(chooserIntent, GET_VIDEO)
    }

    /**
     * The camera writes into a new cache file through a FileProvider content URI. Reading the
     * result back relies on the imagePath that createOutputMediaFile stores.
     */
    private fun cameraIntent(): Intent {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = createOutputMediaFile("image")
        takePictureIntent.putExtra(
            MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                this, "th.co.midetec.nostramap.provider", photoFile
            )
        )

        return takePictureIntent
    }

    private fun selectPicIntent(): Intent {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        // Called only for its side effect on imageName and imagePath; the returned file is not
        // used. In createChooser this runs before cameraIntent, so the fields end up naming the
        // camera's file.
        createOutputMediaFile("image")

        photoPickerIntent.type = "image/*"
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE)

        photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))

        return photoPickerIntent
    }

    private fun videoIntent(): Intent {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val videoFile = createOutputMediaFile("video")
        takeVideoIntent.putExtra(
            MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                this, "th.co.midetec.nostramap.provider", videoFile
            )
        )

        return takeVideoIntent
    }

    private fun selectVideoIntent(): Intent {
        val videoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        // Same side effect as in selectPicIntent: it runs before videoIntent, which then sets
        // imageName and imagePath to the recorder's file.
        createOutputMediaFile("video")

        videoPickerIntent.type = "video/*"

        return videoPickerIntent
    }

    /**
     * Any type other than "image" gets ".mp4". The timestamp only goes down to seconds, so two
     * calls within the same second, as when a chooser builds both of its intents, produce the same
     * name.
     */
    private fun createOutputMediaFile(type: String): File {
        val timeStamp = SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(Date())
        val format = if (type == "image") {
            ".jpg"
        } else {
            ".mp4"
        }
        val file = File(this.cacheDir.absolutePath, timeStamp + format)
        imageName = timeStamp + format
        imagePath = "file:" + file.absolutePath
        return file
    }

    /**
     * The body travels as the "FEEDBACK_BODY" extra with FEEDBACK_SEARCH as the source page. The
     * 1005 request code is what onActivityResult matches to close this form.
     */
    private fun gotoReporterDetail(item: FeedbackSearchBody) {
        val intent = Intent(
            this, ReporterDetailActivity::class.java
        )
        intent.putExtra("FEEDBACK_BODY", item)
        intent.putExtra("SOURCE_PAGE", FEEDBACK_SEARCH)
        startActivityForResult(intent, 1005)
    }


    /**
     * The title comes from contextWrapper's string lookup. The toolbar's back arrow is routed to
     * onBackPressed.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar_search_results_incorrect))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_back)
            it.title = contextWrapper.getStringResource(R.string.search_results_are_incorrect)
        }

        findViewById<Toolbar>(R.id.toolbar_search_results_incorrect).setPadding(0, 16, 0, 24)
        findViewById<Toolbar>(R.id.toolbar_search_results_incorrect).setNavigationOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Reads the recent keywords stored under "rec" and casts them to ArrayList<String>.
     */
    private fun getRecentList(): ArrayList<String> {
        val searchPreference = SearchPreference(this)
        return searchPreference.getRecentValue("rec") as ArrayList<String>
    }

    /**
     * Choosing a recent entry hides the list and makes sure Next is visible.
     */
    override fun onRecentItemItemClick() {
        findViewById<RecyclerView>(R.id.rcv_recent_list_search_results).visibility =
            View.GONE

        findViewById<Button>(R.id.btn_next_search_results)
            .visibility = View.VISIBLE
    }

    /**
     * Setting the text fires checkInputData, because that watcher is attached to this field, so
     * Next is re-checked.
     */
    override fun addKeyword(keyword: String) {
        findViewById<CustomEditText>(R.id.edt_keyword).setText(keyword)
    }

    /**
     * Enables Next only when the keyword and the expected result are both non-empty and a location
     * is set. For example, keyword "cafe" with an expected result but no place leaves it disabled
     * with the grey background and white text.
     */
    private fun setButtonNext() {
        if (findViewById<CustomEditText>(R.id.edt_keyword).text != null && findViewById<CustomEditText>(
                R.id.edt_keyword
            ).text!!.length > 0
            && findViewById<CustomEditText>(R.id.edt_expected_results).text != null && findViewById<CustomEditText>(
                R.id.edt_expected_results
            ).text!!.length > 0
            && location != ""
        ) {
            findViewById<Button>(R.id.btn_next_search_results)
                .isEnabled = true
            findViewById<Button>(R.id.btn_next_search_results)
                .background = ContextCompat.getDrawable(this, R.drawable.round_yellow_btn_140)
            findViewById<Button>(R.id.btn_next_search_results)
                .setTextColor(getColor(R.color.color_414042))

        } else {
            findViewById<Button>(R.id.btn_next_search_results)
                .isEnabled = false
            findViewById<Button>(R.id.btn_next_search_results)
                .background = ContextCompat.getDrawable(this, R.drawable.grey_bg_btn)
            findViewById<Button>(R.id.btn_next_search_results)
                .setTextColor(getColor(R.color.white))

        }
    }

    /**
     * Only afterTextChanged does any work, so the check runs once per edit, after the text has
     * settled.
     */
    private val checkInputData = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            setButtonNext()
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    }


    /**
     * Records an opening of the search-feedback form, both as a Firebase event with type "Search"
     * and as a Logs entry.
     */
    private fun feedbackLogging() {
        val bundle = Bundle()
        bundle.putString("type", "Search")
        val logs = Logs()
        logs.func = FEEDBACK
        logs.act = "Search"
        logs.value = "NULL"

        logging(FEEDBACK, bundle, logs)
    }

    /**
     * The Firebase event is sent first, then dt is stamped in whole seconds before sending. For
     * example, 12345678 ms becomes 12345.
     */
    private fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        // write log
        FirebaseLogging.logActivity(this, logFunction, bundle)
        logs.dt = System.currentTimeMillis() / 1000
        AnalyticsApplication(this).sendLog(logs)
    }

    /**
     * The request codes are all different, so onActivityResult can tell the camera, video,
     * location and reporter results apart. GO_TO_SEARCH_RESULTS_INCORRECT and FEEDBACK_SEARCH are
     * public so other classes can refer to them.
     */
    companion object {
        const val REQUEST_ADD_LOCATION = 25625

        private const val GET_PICTURE = 25623

        private const val GET_VIDEO = 25624

        private const val FEEDBACK = "Feedback"

        private const val SEARCH = "Search"

        private const val NULL = "NULL"

        const val GO_TO_SEARCH_RESULTS_INCORRECT = 1001

        const val FEEDBACK_SEARCH = "FEEDBACK_SEARCH"

        private val reqPermissionCode = 12415
    }

}
