/*
 * Collects a report about a place (its location, name, addresses, contacts, category, opening days
 * and hours, three image slots and one video) and hands the assembled body to a reporter-detail
 * screen. The location comes either from an IdenResult extra at start or from the location picker.
 * Both routes go through setLocation, which fills the `location` summary that the Next button
 * requires. Media is chosen through chooser intents, compressed by CompressMedia and stored in
 * AddImageVideoViewModel. imagePath and imageName are set before each chooser opens and read back
 * when its result returns. Pressing Next copies the form and media state into
 * AddEditMissingPlaceViewModel, whose onClickNext event triggers validation and then navigation.
 */
package th.co.midetec.nostramap.feedbackreport.addeditmssingplace

import android.app.Activity
import android.app.TimePickerDialog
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
import android.util.Patterns
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_add_edit_missing_place.*
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.addlocation.SelectLocationActivity
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.extension.getMediaDuration
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.extension.invisibleView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModel
import th.co.midetec.nostramap.feedbackreport.AddImageVideoViewModelFactory
import th.co.midetec.nostramap.feedbackreport.addeditmissingplace.AddEditMissingPlaceViewModel
import th.co.midetec.nostramap.feedbackreport.addeditmissingplace.AddEditMissingPlaceViewModelFactory
import th.co.midetec.nostramap.feedbackreport.addeditmssingplace.selectcategory.SelectCategoryActivity
import th.co.midetec.nostramap.feedbackreport.reporterdetail.ReporterDetailActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.FeedbackAddPlaceBody
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.ResultItem
import th.co.midetec.nostramap.model.repository.CatGroup
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.permission.Permission
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.CompressMedia
import th.co.midetec.nostramap.utils.dateFormat
import th.co.midetec.nostramap.utils.formatMediaDate
import th.co.midetec.nostramap.utils.ImageFilePath
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.midetec.nostramap.view.dialog.OneButtonDialog

class AddEditMissingPlaceActivity : AbsBaseActivity() {

    /**
     * Summary text that setLocation builds and setClearLocation resets to "". While it is empty,
     * setButtonNext keeps Next disabled, and tapping the location view is the only way to open the
     * picker.
     */
    private var location: String = ""

    private lateinit var compressMedia: CompressMedia
    /**
     * A "file:" URI string naming the latest file from createOutputMediaFile. It is the fallback
     * URI when a picture or video result carries no data URI. It is saved and restored under
     * "imagePath" so that it outlives re-creation of the activity.
     */
    private lateinit var imagePath: String
    private lateinit var permission: Permission
    private lateinit var resource: AndroidResources

    private lateinit var addEditMissingPlaceViewModel: AddEditMissingPlaceViewModel
    lateinit var addImageVideoViewModel: AddImageVideoViewModel

    /**
     * File name from the latest createOutputMediaFile call. The Android P and later picked-image
     * branch reads it as the image name.
     */
    private var imageName = ""

    /**
     * Loaded once in initInstance and scanned by getCategoryName. While it is null, every lookup
     * returns the "other" string.
     */
    private var catList: ArrayList<CatGroup>? = null

    /**
     * A blocking spinner for the GET_VIDEO handling. Every branch there, whether success,
     * compression failure or a video that is too long, must hide it again.
     */
    val loadingDialog = MyDialog(this@AddEditMissingPlaceActivity)

    /**
     * Fixed when the activity is constructed. Any default language other than Thai maps to "en",
     * which selects the *_E names in setLocation and catname_en in getCategoryName.
     */
    private val currentLanguage: String = if(Locale.getDefault().language == "th") "th" else "en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before any view work, so a camera result that arrives after re-creation can
        // still find its output file.
        savedInstanceState?.getString("imagePath")?.let { imagePath = it }
        setContentView(R.layout.activity_add_edit_missing_place)
        initToolbar()
        initInstance()
        observeAddImageEvent()
        observeEventOnClick()
        // initFromIdenData calls setLocation and the view model, so it must run after
        // setContentView and initInstance.
        initFromIdenData()
        feedbackLogging()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // imagePath is only assigned once a chooser has been built. Reading an unassigned lateinit
        // property throws, hence the guard.
        if (::imagePath.isInitialized) outState.putString("imagePath", imagePath)
    }

    private fun initFromIdenData() {
        // Reads the same key as IDEN_DATA. When the extra is absent, nothing is filled in and the
        // user must pick a location manually.
        val body: IdenResult? = intent.getParcelableExtra("iden data")
        body?.let { iden ->
            val tel = iden.telephone
            val nostraId = iden.nostraId
            val adminLevel1_L = iden.adminLevel1_L
            val adminLevel1_E = iden.adminLevel1_E
            val adminLevel2_L = iden.adminLevel2_L
            val adminLevel2_E = iden.adminLevel2_E
            val adminLevel3_L = iden.adminLevel3_L
            val adminLevel3_E = iden.adminLevel3_E
            val adminLevel4_E = iden.adminLevel4_E
            val adminLevel4_L = iden.adminLevel4_L
            val houseNo = iden.houseNo
            val lat = iden.lat
            val lon = iden.lon
            val nameL = iden.name_L
            val nameE = iden.name_E
            // Fields not passed here, such as catcode, email and web, take whatever defaults
            // ResultItem declares. setLocation then writes those defaults into the category, email
            // and website fields.
            val item = ResultItem(
                lat = lat,
                lon = lon,
                adminLevel1E = adminLevel1_E,
                adminLevel2E = adminLevel2_E,
                adminLevel3E = adminLevel3_E,
                adminLevel4E = adminLevel4_E,
                adminLevel1L = adminLevel1_L,
                adminLevel2L = adminLevel2_L,
                adminLevel3L = adminLevel3_L,
                adminLevel4L = adminLevel4_L,
                houseNo = houseNo,
                nostraId = nostraId,
                nameL = nameL,
                nameE = nameE,
                telephone = tel
            )
            // Marks the place as existing. The picker path instead takes the flag from the
            // returned item's isAdd.
            addEditMissingPlaceViewModel.setIsAddLocation(false)
            setLocation(item)
            // Runs after setLocation, so it overrides the phone and category setLocation just
            // wrote. The name field receives the place name in the current language.
            edt_location_name_add_edit_missing_place.setText((if (isThai()) nameL else nameE) ?: "")
            edt_category_add_edit_missing_place.setText(getCategoryName(item.catcode.orEmpty()))
            edt_phone_number_add_edit_missing_place.setText(iden.telephone)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. A cancelled chooser, picker or reporter screen
        // leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 1005 is the request code gotoReporterDetail uses. A successful report there also
                // closes this screen and passes RESULT_OK up.
                1005 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // A non-null data.data means the user picked an existing image. Otherwise the
                // camera wrote to the file prepared by createOutputMediaFile, located through an
                // EXTRA_OUTPUT in the result or, failing that, through imagePath.
                GET_PICTURE -> {
                    val originalUri: Uri? = Uri.parse(imagePath)
                    val uriE = data?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                    val uri = uriE ?: originalUri
                    if (data?.data != null) {
                        val source = data.data
                        source?.let {
                            // The picked image is re-encoded into a new cache file. Its EXIF
                            // location is read from the picked image, its date from the copy.
                            val loc = contentResolver.openInputStream(it)?.use { s ->
                                ExifInterface(s).latLong
                            }
                            // On Android P and later the bitmap is decoded with ImageDecoder.
                            // Older versions use MediaStore.Images.Media.getBitmap. Both branches
                            // compress into a fresh cache file and report it through onGetImage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                val src = ImageDecoder.createSource(contentResolver, it)
                                val bitmap = ImageDecoder.decodeBitmap(
                                    src) { _, _, _ -> }
                                val output = createOutputMediaFile("image")
                                compressMedia.compressBitmapToCache(output, bitmap) { outputUri ->
                                    val pathFromUri = ImageFilePath.getPath(this, outputUri)
                                    val file = File(pathFromUri)
                                    val date = file.lastModified().dateFormat()
                                    // imageName is read when the callback runs. It was last set by
                                    // the createOutputMediaFile call just above, which named the
                                    // output file.
                                    addImageVideoViewModel.onGetImage(
                                        outputUri, date, loc, file, imageName)
                                }
                            } else {
                                val bitmap = MediaStore.Images.Media.getBitmap(
                                    this.contentResolver, it)
                                val output = createOutputMediaFile("image")
                                compressMedia.compressBitmapToCache(output, bitmap){ outputUri ->
                                    val pathFromUri = ImageFilePath.getPath(this, outputUri)
                                    val file = File(pathFromUri)
                                    val name = file.name
                                    val date = file.lastModified().dateFormat()
                                    addImageVideoViewModel.onGetImage(
                                        outputUri, date, loc, file, name)
                                }
                            }
                        }
                    } else {
                        // uri.path drops the "file:" scheme and leaves the absolute cache path.
                        // The date comes from the file's modification time and the location from
                        // the file's own EXIF data.
                        val pathFromUri = uri?.path
                        val file = File(pathFromUri)
                        val name = file.name
                        val date = file.lastModified().dateFormat()
                        val loc = ExifInterface(pathFromUri ?: "").latLong
                        addImageVideoViewModel.onGetImage(uri, date, loc, file, name)
                    }
                }
                // The loading dialog is shown before the duration check, so each of the branches
                // below hides it again.
                GET_VIDEO -> {
                    val originalUri: Uri? = Uri.parse(imagePath)
                    var uri: Uri? = if (data?.data != null) data.data else originalUri
                    loadingDialog.createLoadingDialog(
                        cancelable = false,
                        isTransparent = false
                    )
                    if (data?.data != null) {
                        uri?.let {
                            val pathFromUri = ImageFilePath.getPath(this, it)
                            // The duration of the source file is checked before any compression. A
                            // video over MAX_VIDEO_LENGTH only shows the max-length dialog and
                            // adds nothing.
                            if(File(pathFromUri).getMediaDuration(this) <= MAX_VIDEO_LENGTH) {
                                // The success callback receives the compressed file's path. The
                                // date comes from that file's METADATA_KEY_DATE and the location
                                // is passed as null. The failure callback only hides the dialog,
                                // so nothing is added.
                                compressMedia.processVideo(it, { pathFromUri ->
                                    loadingDialog.hideLoadingDialog()
                                    val file = File(pathFromUri)
                                    val name = file.name
                                    val dir = Uri.fromFile(file)
                                    val retriever =
                                        MediaMetadataRetriever()
                                    retriever.setDataSource(dir.path)
                                    val time =
                                        retriever.extractMetadata(
                                            MediaMetadataRetriever.METADATA_KEY_DATE)
                                    retriever.release()
                                    val date = time.formatMediaDate()
                                    addImageVideoViewModel.onGetVideo(dir, date, null, file, name)
                                }, {
                                    loadingDialog.hideLoadingDialog()
                                })
                            } else {
                                OneButtonDialog.showMaxLengthDialog(this)
                                loadingDialog.hideLoadingDialog()
                            }
                        }
                    } else {
                        // For a recorded video, a compression failure still adds the original
                        // recording, by calling addVideoFile with the uncompressed path.
                        val pathFromUri = uri?.path ?: ""
                        val file = File(pathFromUri)
                        if(file.getMediaDuration(this) <= MAX_VIDEO_LENGTH) {
                            compressMedia.processVideo(uri, {
                                loadingDialog.hideLoadingDialog()
                                addVideoFile(it, uri, file)
                            }, {
                                loadingDialog.hideLoadingDialog()
                                addVideoFile(pathFromUri, uri, file)
                            })
                        } else {
                            OneButtonDialog.showMaxLengthDialog(this)
                            loadingDialog.hideLoadingDialog()
                        }
                    }
                }
                // 25625 is gotoAddLocation's request code. A missing item still goes through
                // setLocation, which then fills the card with blank parts.
                25625 -> {
                    val item: ResultItem? = data?.getParcelableExtra("location key")
                    addEditMissingPlaceViewModel.setIsAddLocation(item?.isAdd ?: false)
                    setLocation(item)
                }
                // Writes the display name into the inner EditText of the custom view and stores
                // the raw code in the view model. It then re-checks Next, because the category is
                // a required field.
                GO_TO_SELECT_CAT -> {
                    val cat = data?.getStringExtra("category").orEmpty()
                    edt_category_add_edit_missing_place.findViewById<EditText>(R.id.edt_custom_edit_text).setText(getCategoryName(cat))
                    addEditMissingPlaceViewModel.setCategory(cat)
                    setButtonNext()
                }
            }
        }
    }

    /**
     * The date comes from the file's modification time and the location from ExifInterface on
     * pathFromUri. uri must be non-null: the `!!` throws otherwise.
     */
    fun addVideoFile(pathFromUri: String, uri: Uri?, file: File) {
        val name = file.name
        val date = file.lastModified().dateFormat()
        val loc = ExifInterface(pathFromUri).latLong
        addImageVideoViewModel.onGetVideo(uri!!, date, loc, file, name)
    }

    /**
     * Must run after setContentView, because the synthetic view references below need the inflated
     * layout. It builds the helpers and both view models, loads the categories, asks for the
     * current location and wires every listener.
     */
    private fun initInstance() {
        compressMedia = CompressMedia(this)
        permission = Permission(this, this)
        resource = AndroidResources(this)
        addImageVideoViewModel = ViewModelProvider(
            this,
            AddImageVideoViewModelFactory(this)
        ).get(AddImageVideoViewModel::class.java)
        addEditMissingPlaceViewModel =
            ViewModelProvider(this, AddEditMissingPlaceViewModelFactory(
                Services(this), FuseLocationSource.newInstance(this))
            ).get(AddEditMissingPlaceViewModel::class.java)

        catList = resource.getCatList()

        addEditMissingPlaceViewModel.getCurrentLocation()

        // LiveData values are read at the moment of the click. The helper getters turn any missing
        // slot into "". For example, with two images, index 2 yields "" for name, date, latitude
        // and longitude.
        btn_next_add_edit_missing_place.setOnClickListener {
            val imagesName = addImageVideoViewModel.imagesName.value
            val imagesLoc = addImageVideoViewModel.imagesLocation.value
            val imagesDate = addImageVideoViewModel.imagesDate.value

            // Unlike the date and location values, the name is null rather than "" when the whole
            // names list is null.
            val imageLocationName1 = imagesName?.let {
                getArrayListValueStringFromIndex(it, 0)
            }
            val imageLat1 = getLocationValue(imagesLoc, 0)
            val imageLon1 = getLocationValue(imagesLoc, 0, false)
            val imageInfoDate1 = getArrayListValueStringFromIndex(imagesDate,0)

            val imageLocationName2 = imagesName?.let {
                getArrayListValueStringFromIndex(it, 1)
            }
            val imageLat2 = getLocationValue(imagesLoc, 1)
            val imageLon2 = getLocationValue(imagesLoc, 1, false)
            val imageInfoDate2 = getArrayListValueStringFromIndex(imagesDate, 1)

            val imageLocationName3 = imagesName?.let {
                getArrayListValueStringFromIndex(it, 2)
            }
            val imageLat3 = getLocationValue(imagesLoc, 2)
            val imageLon3 = getLocationValue(imagesLoc, 2, false)
            val imageInfoDate3 = getArrayListValueStringFromIndex(imagesDate, 2)

            val videoUri = addImageVideoViewModel.videoName.value.orEmpty()
            val videoLoc = addImageVideoViewModel.videoLocation.value
            // The video location is read as [latitude, longitude]. A null location gives "" for
            // both.
            val vLat = videoLoc?.get(0)?.toString() ?: ""
            val vLng = videoLoc?.get(1)?.toString() ?: ""

            // Each image/video group leaves its trailing optional parameter at the default value
            addEditMissingPlaceViewModel.setFormData(
                edt_location_name_add_edit_missing_place.text ?: "",
                edt_address_1_add_edit_missing_place.text ?: "",
                edt_address_2_add_edit_missing_place.text ?: "",
                edt_phone_number_add_edit_missing_place.text ?: "",
                edt_website_add_edit_missing_place.text ?: "",
                edt_email_add_edit_missing_place.text ?: "",
                edt_describe_add_edit_missing_place.text.toString(),
                edt_open_time_add_edit_missing_place.text ?: "",
                edt_close_time_add_edit_missing_place.text ?: "",
                getDeviceId_2(),
                addImageVideoViewModel.mediaFile.value,
                imageLocationName1,
                imageInfoDate1,
                imageLat1,
                imageLon1,
                photoName2 = imageLocationName2,
                photoDate2 = imageInfoDate2,
                photoLat2 = imageLat2,
                photoLon2 = imageLon2,
                photoName3 = imageLocationName3,
                photoDate3 = imageInfoDate3,
                photoLat3 = imageLat3,
                photoLon3 = imageLon3,
                videoName = videoUri,
                videoDate = addImageVideoViewModel.videoDate.value ?: "",
                videoLat = vLat,
                videoLon = vLng
            )
            addEditMissingPlaceViewModel.onClickButtonNext()
        }

        // Tapping either time field opens a time picker that writes into the inner EditText with
        // id edt_custom_edit_text.
        edt_open_time_add_edit_missing_place.isFocusableInTouchMode(false)
        edt_open_time_add_edit_missing_place.setOnClickListener {
            createTimePickerDialog(edt_open_time_add_edit_missing_place.findViewById(
                R.id.edt_custom_edit_text))
        }
        edt_close_time_add_edit_missing_place.isFocusableInTouchMode(false)
        edt_close_time_add_edit_missing_place.setOnClickListener {
            createTimePickerDialog(edt_close_time_add_edit_missing_place.findViewById(
                R.id.edt_custom_edit_text))
        }

        // Each day chip toggles itself. Its visible text is the key that is added to or removed
        // from the view model's active days.
        ctv_sun.setOnClickListener { onCheckActiveDate(ctv_sun) }
        ctv_mon.setOnClickListener { onCheckActiveDate(ctv_mon) }
        ctv_tue.setOnClickListener { onCheckActiveDate(ctv_tue) }
        ctv_wed.setOnClickListener { onCheckActiveDate(ctv_wed) }
        ctv_thu.setOnClickListener { onCheckActiveDate(ctv_thu) }
        ctv_fri.setOnClickListener { onCheckActiveDate(ctv_fri) }
        ctv_sat.setOnClickListener { onCheckActiveDate(ctv_sat) }

        add_image_add_edit_missing_place.setOnClickListener {
            addImageVideoViewModel.onAddImageClick()
        }

        add_video_add_edit_missing_place.setOnClickListener {
            addImageVideoViewModel.onAddVideoClick()
        }

        // All three image slots share the inner ids, so each one is located through image1, image2
        // or image3 first. The index passed matches the slot.
        view_image_add_edit_missing_place.findViewById<View>(R.id.image1)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
            addImageVideoViewModel.onRemoveImageAt(0)
        }

        view_image_add_edit_missing_place.findViewById<View>(R.id.image2)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
            addImageVideoViewModel.onRemoveImageAt(1)
        }

        view_image_add_edit_missing_place.findViewById<View>(R.id.image3)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
            addImageVideoViewModel.onRemoveImageAt(2)
        }

        // The video view reuses the image1 slot layout. Its remove button clears the single video.
        view_video_add_edit_missing_place.findViewById<View>(R.id.image1)
            .findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
            addImageVideoViewModel.onRemoveVideoAt()
        }


        v_location_add_edit_missing_place.onSingleClick {
            // Opens the picker only while no location is set. Once one is shown,
            // btn_clear_location must clear it first.
            if(location == "") gotoAddLocation()
        }

        edt_category_add_edit_missing_place.setOnClickListener {
            gotoSelectCategory()
        }
        edt_category_add_edit_missing_place.isFocusableInTouchMode(false)

        // Only these three required text fields are watched. The category and location re-check
        // Next at their own update points.
        edt_location_name_add_edit_missing_place.addTextChangedListener(checkInputData)
        edt_address_1_add_edit_missing_place.addTextChangedListener(checkInputData)
        edt_address_2_add_edit_missing_place.addTextChangedListener(checkInputData)

    }

    /**
     * Each entry is a [latitude, longitude] DoubleArray. Any failure, such as a null list, a
     * missing index or a short array, yields "". For example, list [[13.7, 100.5]] with index 0
     * and isLat false gives "100.5", while index 1 gives "".
     */
    fun getLocationValue(list: ArrayList<DoubleArray>?, index: Int, isLat: Boolean = true): String {
        return try {
            val ds = list?.get(index)
            if (isLat) {
                ds!![0].toString()
            } else {
                ds!![1].toString()
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * A null list or an out-of-range index both give "", so callers can ask for slots that do not
     * exist.
     */
    fun getArrayListValueStringFromIndex(list: ArrayList<String>?, index: Int): String {
        return try {
            list?.get(index) ?: ""
        } catch (e: Exception) {
            ""
        }
    }


    /**
     * The two extras tell SelectLocationActivity which mode to open in. The chosen ResultItem
     * comes back under "location key" with request code 25625.
     */
    private fun gotoAddLocation() {
        val  intent = SelectLocationActivity.getIntent(this)
        intent.putExtra("action_key", "add location")
        intent.putExtra("location key", "add or edit location")
        startActivityForResult(intent, 25625)

    }

    private fun gotoSelectCategory() {
        val intent = Intent(this, SelectCategoryActivity::class.java)
        startActivityForResult(intent, GO_TO_SELECT_CAT)
    }

    private fun observeEventOnClick() {
        // The view model emits the FeedbackAddPlaceBody it built. It is validated against the
        // current field text before navigation.
        addEditMissingPlaceViewModel.onClickNext.observe(this, Observer {
            checkInvalidData(it)
        })
        // The choosers open only when permission.checkPermission() returns true. Otherwise the
        // click does nothing here.
        addImageVideoViewModel.addImageEvent.observe(this, Observer {
            if (permission.checkPermission()) createChooser()
        })
        addImageVideoViewModel.addVideoEvent.observe(this, Observer {
            if (permission.checkPermission()) createChooserVideo()
        })
    }


    /**
     * The observers ignore the values. They only register this activity as an active observer of
     * the image and video data.
     */
    private fun observeAddImageEvent() {
        addImageVideoViewModel.images.observe(this, Observer { })
        addImageVideoViewModel.video.observe(this, Observer { })
    }

    /**
     * The base Intent is empty; the real choices are the camera and picker intents in
     * EXTRA_INITIAL_INTENTS. Both builders call createOutputMediaFile; the picker's runs first, so
     * imagePath and imageName end up naming the camera's file.
     */
    private fun createChooser() {
        val intent = Intent.createChooser(Intent(), "")
        val pickIntent = selectPicIntent()
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent(), pickIntent))
        startActivityForResult(intent, GET_PICTURE)
    }

    /**
     * Mirrors createChooser. selectVideoIntent runs before videoIntent, so imagePath and imageName
     * end up naming the recording file.
     */
    private fun createChooserVideo() {
        val intent = Intent.createChooser(Intent(), "")
        val pickIntent = selectVideoIntent()
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(videoIntent(), pickIntent))
        startActivityForResult(intent, GET_VIDEO)
    }


    /**
     * The camera receives a FileProvider content URI for the cache file. The matching "file:" path
     * kept in imagePath is how the result handler finds the photo when the result carries no URI.
     */
    private fun cameraIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val output = createOutputMediaFile("image")
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "th.co.midetec.nostramap.provider", output))
        return intent
    }

    private fun selectPicIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        createOutputMediaFile("image")
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        return intent
    }

    private fun videoIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val output = createOutputMediaFile("video")
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "th.co.midetec.nostramap.provider", output))
        return intent
    }

    private fun selectVideoIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        createOutputMediaFile("video")
        intent.type = "video/*"
        return intent
    }

    /**
     * Builds a File object but does not create anything on disk. The name is a 14-digit timestamp
     * at one-second resolution plus ".jpg", or ".mp4" for any type other than "image". Two calls
     * within the same second therefore produce the same name.
     */
    private fun createOutputMediaFile(type: String): File {
        val timeStamp = SimpleDateFormat("ddMMyyyyHHmmss",
            Locale.getDefault()).format(Date())
        val extType = if(type == "image") ".jpg" else ".mp4"
        val storageDir = cacheDir.absolutePath
        imageName = "$timeStamp$extType"

        return File(storageDir, imageName).apply {
            imagePath = "file:$absolutePath"
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar_add_edit_missing_place)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
            title = contextWrapper.getStringResource(R.string.add_edit_missing_place)
        }
        // setPadding takes pixel values, so the padding does not scale with screen density.
        toolbar_add_edit_missing_place.setPadding(0, 16, 0, 25)
        toolbar_add_edit_missing_place.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The picker starts at the current time in 12-hour mode. The callback still receives a 0–23
     * hour, which formatTime writes out unchanged.
     */
    private fun createTimePickerDialog(view: EditText) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val timePickerDialog = TimePickerDialog(
            this,
            { _, h, m -> view.setText(formatTime(h, m)) },
            hour, minute, false
        )
        timePickerDialog.show()
    }

    /**
     * Only the minutes are zero-padded. For example, 21 and 5 give "21:05", while 7 and 30 give
     * "7:30".
     */
    private fun formatTime(hour: Int, minute: Int): String {
        return if (minute < 10) {
            "$hour:0$minute"
        } else {
            "$hour:$minute"
        }
    }

    /**
     * Re-evaluates the Next button after every edit in the watched required fields.
     */
    private val checkInputData = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            setButtonNext()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  }
    }

    private fun isThai(): Boolean{
        return currentLanguage == "th"
    }

    /**
     * Shows the chosen place on the location card, pushes it into the view model, and overwrites
     * the phone, email, website and category fields from the place data.
     */
    private fun setLocation(data: ResultItem?) {
        val addressName = if (isThai()) data?.nameL ?: "" else data?.nameE ?: ""
        val level1 = if (isThai()) data?.adminLevel1L ?: "" else data?.adminLevel1E ?: ""
        val level2 = if (isThai()) data?.adminLevel2L ?: "" else data?.adminLevel2E ?: ""
        val level3 = if (isThai()) data?.adminLevel3L ?: "" else data?.adminLevel3E ?: ""
        val level4 = if (isThai()) data?.adminLevel4L ?: "" else data?.adminLevel4E ?: ""
        // Parts run from admin level 4 down to level 1. trim only removes outer spaces, so an
        // empty middle level leaves a double space. For example, "", "B", "C", "D" gives "B C D".
        val address = String.format("%s %s %s %s", level4, level3, level2, level1).trim()
        // %f prints six decimals using the default locale, so 13.7 becomes "13.700000". A null
        // argument prints "null", which means this string is never empty.
        val latLon = String.format("%f, %f", data?.lat, data?.lon)
        // Because latLon always contains text, location is non-empty after every call, even for a
        // null item.
        location = "$addressName\n$address\n$latLon".trim()

        add_location_add_edit_missing_place.visibility = View.GONE
        show_location_add_edit_missing_place.visibility = View.VISIBLE

        if(addressName.isNotBlank()) {
            tv_place_name.text = addressName
            tv_place_name.visibility = View.VISIBLE
        } else tv_place_name.visibility = View.GONE
        tv_place_detail.text = address
        tv_place_lat_lon.text = latLon

        btn_clear_location.setOnClickListener {
            setClearLocation()
        }

        // Double?.toString() turns a missing coordinate into the string "null".
        addEditMissingPlaceViewModel.setUserLocation(
            addressName,
            address,
            data?.lat.toString(),
            data?.lon.toString()
        )

        // Any contact details already typed are replaced by the place's values, or by "" where the
        // place has none.
        edt_phone_number_add_edit_missing_place.setText(data?.telephone ?: "")
        edt_email_add_edit_missing_place.setText(data?.email ?: "")
        edt_website_add_edit_missing_place.setText(data?.web ?: "")

        edt_category_add_edit_missing_place.setText(getCategoryName(data?.catcode ?: ""))
        // Only the category code goes to the view model. The field shows the resolved name.
        addEditMissingPlaceViewModel.setCategory(data?.catcode.orEmpty())
        setButtonNext()


        if (addressName.isEmpty() && address.isEmpty() && latLon.isEmpty()) {
            tv_location_add_or_edit_title.invisibleView()
        } else {
            tv_location_add_or_edit_title.visibleView()
        }
    }

    /**
     * A linear scan in which the last matching code wins. An empty or unknown code keeps the
     * "other" string. English names are used only when currentLanguage is "en".
     */
    private fun getCategoryName(catcode: String): String {
        var catName = getString(R.string.other)
        catList?.forEach {
            if (it.catCode == catcode) {
                catName =
                    if (currentLanguage == "en") it.parentCat.catname_en
                    else it.parentCat.catname_th
            }
        }
        return catName
    }

    /**
     * Resets only the card and `location`. The user location and category already sent to the view
     * model stay as they were.
     */
    private fun setClearLocation() {
        location = ""
        add_location_add_edit_missing_place.visibility = View.VISIBLE
        show_location_add_edit_missing_place.visibility = View.GONE
        tv_location_add_or_edit_title.visibility = View.INVISIBLE
        setButtonNext()
    }

    /**
     * The same chip text must be used for add and remove, because the view model keys the active
     * days by that text. The checked state is flipped after the view model is updated.
     */
    private fun onCheckActiveDate(view: CheckedTextView) {
        if (!view.isChecked) {
            view.background =
                ContextCompat.getDrawable(this, R.drawable.bg_white_yellow_border_rounded_16)
            view.setTextColor(getColor(R.color.fdd600))
            view.isChecked = true
            addEditMissingPlaceViewModel.addActiveDay(view.text.toString())
        } else {
            view.background =
                ContextCompat.getDrawable(this, R.drawable.bg_white_gray_border_rounded_16)
            addEditMissingPlaceViewModel.removeActiveDay(view.text.toString())
            view.setTextColor(getColor(R.color.color_9b9b9b))
            view.isChecked = false
        }
    }

    /**
     * The body travels as an extra. A RESULT_OK reply under 1005 finishes this activity.
     */
    private fun gotoReporterDetail(data: FeedbackAddPlaceBody) {
        val intent = Intent(this, ReporterDetailActivity::class.java)
        intent.putExtra("FEEDBACK_ADD_OR_EDIT_BODY", data)
        intent.putExtra("SOURCE_PAGE", "FEEDBACK_ADD_OR_EDIT_BODY")
        startActivityForResult(intent, 1005)
    }

    /**
     * Next is enabled only when the location name, both address lines and the category are
     * non-empty and a location is set. Any edit or clear that breaks one of these disables it
     * again.
     */
    private fun setButtonNext() {
        val isLocationNameNonEmpty = edt_location_name_add_edit_missing_place.text?.isNotEmpty() == true
        val isAddress1NonEmpty = edt_address_1_add_edit_missing_place.text?.isNotEmpty() == true
        val isAddress2NonEmpty = edt_address_2_add_edit_missing_place.text?.isNotEmpty() == true
        val isCategoryNonEmpty = edt_category_add_edit_missing_place.text?.isNotEmpty() == true
        val isLocationNonEmpty = location != ""

        if(isLocationNameNonEmpty && isAddress1NonEmpty && isAddress2NonEmpty && isCategoryNonEmpty && isLocationNonEmpty) {
            btn_next_add_edit_missing_place.isEnabled = true
            btn_next_add_edit_missing_place.background =
                ContextCompat.getDrawable(this, R.drawable.round_yellow_btn_140)
            btn_next_add_edit_missing_place.setTextColor(getColor(R.color.color_414042))
        } else {
            btn_next_add_edit_missing_place.isEnabled = false
            btn_next_add_edit_missing_place.background =
                ContextCompat.getDrawable(this, R.drawable.grey_bg_btn)
            btn_next_add_edit_missing_place.setTextColor(getColor(R.color.white))
        }
    }


    /**
     * Checks run in order and only the first failure shows a dialog. A phone number is rejected
     * only when it is non-empty and shorter than 9 characters: "08123" fails, "081234567" passes.
     * Email is trimmed and stripped of zero-width spaces (U+200B) before matching. The body itself
     * goes forward unchanged.
     */
    private fun checkInvalidData(data: FeedbackAddPlaceBody) {
        val web = edt_website_add_edit_missing_place.text?.trim() ?: ""
        val email = edt_email_add_edit_missing_place.text?.trim()?.replace("\u200B", "") ?: ""
        val phone: CharSequence = edt_phone_number_add_edit_missing_place.text ?: ""

        when {
            phone.length < 9 && phone != "" -> {
                createAlertDialog("invalid phone number")
            }
            web != "" && !validateWeb(web) -> {
                createAlertDialog("invalid website")
            }
            email != "" && !validateEmail(email) -> {
                createAlertDialog("invalid email")
            }
            else -> {
                gotoReporterDetail(data)
            }
        }
    }

    /**
     * matches requires the whole string to fit the pattern, so surrounding text fails the check.
     */
    private fun validateEmail(value: String): Boolean {
        return value.matches(Patterns.EMAIL_ADDRESS.pattern().toRegex())
    }

    private fun validateWeb(value: String): Boolean {
        return value.matches(Patterns.WEB_URL.pattern().toRegex())
    }

    /**
     * The title is the raw text passed in, and the button only dismisses the dialog.
     */
    private fun createAlertDialog(text: String) {
        AlertDialog.Builder(this)
            .setTitle(text)
            .setPositiveButton("close", null)
            .show()
    }

    /**
     * Sends one screen-open event to Firebase with type "EditPlace", and the same function and
     * action to the analytics log with the literal value "NULL".
     */
    private fun feedbackLogging() {
        val eventName = FEEDBACK
        val params = Bundle()
        params.putString("type", EDITPLACE)
        val func = FEEDBACK
        val act = EDITPLACE
        val value = NULL
        val logs = Logs(
            func = func,
            act = act,
            value = value
        )
        logging(eventName, params, logs)
    }


    private fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(this, logFunction, bundle)
        // The timestamp is in whole seconds since the epoch.
        logs.dt = System.currentTimeMillis() / 1000L
        AnalyticsApplication(this).sendLog(logs)
    }

    companion object {
        private const val FEEDBACK = "Feedback"
        private const val EDITPLACE = "EditPlace"
        private const val NULL = "NULL"

        const val GO_TO_ADD_EDIT_MISSING_PLACE = 1002
        /**
         * GO_TO_SELECT_CAT, GET_PICTURE and GET_VIDEO must stay distinct from the literal codes
         * 1005 and 25625 that onActivityResult also matches.
         */
        const val GO_TO_SELECT_CAT = 1006
        const val IDEN_DATA = "iden data"
        const val EXTRA_CONTENT = "extra content"
        private const val MAX_VIDEO_LENGTH = 3
        private const val GET_VIDEO: Int = 25624
        private const val GET_PICTURE: Int = 25623

        /**
         * Stores the data under IDEN_DATA, the key that initFromIdenData reads when this activity
         * opens.
         */
        fun getIntent(data: IdenResult, context: Context): Intent {
            return Intent(context, AddEditMissingPlaceActivity::class.java).also {
                val bundle = Bundle()
                bundle.putSerializable(IDEN_DATA, data as Serializable)
                it.putExtras(bundle)
            }
        }
    }
}
