/*
 * Holds the photos and the single video a user attaches to a feedback report, as LiveData the
 * screen observes. Add clicks fire one-shot events only while room remains. The picked media then
 * comes back through onGetImage or onGetVideo, which convert it on a background coroutine and
 * apply the result on the main thread. Per-image data sits in parallel lists of equal length, so
 * one position addresses the same image in each list. _mediaFile gathers the non-null files of all
 * images and the video.
 */
package th.co.midetec.nostramap.feedbackreport

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import th.co.midetec.nostramap.utils.Event
import th.co.midetec.nostramap.utils.LoadBitmapTask

class AddImageVideoViewModel(
    val loadBitmapTask: LoadBitmapTask
) : ViewModel() {

    private val _images = MutableLiveData<List<String>>()
    private val _video = MutableLiveData<String>()

    private val _addImageEvent = MutableLiveData<Event<Unit>>()
    private val _addVideoEvent = MutableLiveData<Event<Unit>>()

    private val _imagesName = MutableLiveData<ArrayList<String>>()
    private val _imagesLocation = MutableLiveData<ArrayList<DoubleArray>>()
    private val _imagesDate = MutableLiveData<ArrayList<String>>()

    private val _videoName = MutableLiveData<String>()
    private val _videoLocation = MutableLiveData<DoubleArray>()
    private val _videoDate = MutableLiveData<String>()

    private val _mediaFile = MutableLiveData<ArrayList<File>>()
    /**
     * Holds one entry per image, null included, so its index matches the other image lists even
     * when _mediaFile skips a missing file.
     */
    private val imagesFile = arrayListOf<File?>()
    /**
     * Kept so onRemoveVideoAt can find and drop the video's entry from _mediaFile.
     */
    private var videoFile: File? = null



    val images: LiveData<List<String>> = _images
    val video: LiveData<String> = _video

    val addImageEvent: LiveData<Event<Unit>> = _addImageEvent
    val addVideoEvent: LiveData<Event<Unit>> = _addVideoEvent

    val imagesName: LiveData<ArrayList<String>> = _imagesName
    val imagesLocation: LiveData<ArrayList<DoubleArray>> = _imagesLocation
    val imagesDate: LiveData<ArrayList<String>> = _imagesDate


    val videoName: LiveData<String> = _videoName
    val videoLocation: LiveData<DoubleArray> = _videoLocation
    val videoDate: LiveData<String> = _videoDate

    val mediaFile: LiveData<ArrayList<File>> = _mediaFile

    /**
     * The lists start empty rather than null, because the ?. calls that add and remove would
     * otherwise do nothing. The video fields stay null, which lets onAddVideoClick accept the
     * first video.
     */
    init {

        _images.value = arrayListOf()
        _imagesName.value = arrayListOf()
        _imagesDate.value = arrayListOf()
        _imagesLocation.value = arrayListOf()
        _mediaFile.value = arrayListOf()
        

    }

    fun onAddImageClick() {
        // At most three images can be attached
        if ((images.value?.size ?: 0) < 3) {
            _addImageEvent.value = Event(Unit)

        }
    }

    fun onAddVideoClick() {

        // Fires only while no video is set; onRemoveVideoAt clears it to allow another.
        if (video.value == null) {
            _addVideoEvent.value = Event(Unit)
        }
    }

    fun onGetImage(uri: Uri?,date: String?,location:DoubleArray?,path:File?,name:String?){

            GlobalScope.launch {
                // A null uri, or a null result from createBase64, leaves every list untouched.
                val pair = uri?.let { loadBitmapTask.createBase64(it) }

                withContext(Dispatchers.Main) {
                if(pair != null) {
                    (_images.value as MutableList<String>?)?.add(pair)
                    // The list was changed in place, so the same instance is posted again to
                    // notify observers. The lists are changed on the main thread only.
                    _images.postValue(_images.value)

                    // A missing name, date or location becomes "" or an empty array, so these
                    // lists stay the same length as _images.
                    _imagesName.value?.add(name ?: "")
                    _imagesName.postValue(_imagesName.value)

                    _imagesDate.value?.add(date ?: "")
                    _imagesDate.postValue(_imagesDate.value)

                    _imagesLocation.value?.add((location ?: DoubleArray(0)))
                    _imagesLocation.postValue(_imagesLocation.value)

                    imagesFile.add(path)
                    if (path != null) _mediaFile.value?.add(path)
                    _mediaFile.postValue(_mediaFile.value)

                }
                }


            }




    }

    fun onGetVideo(uri:Uri,date:String?,location: DoubleArray?,path:File?,name:String?){
        GlobalScope.launch {
            val pair = loadBitmapTask.createBase64(uri)
            withContext(Dispatchers.Main) {
            if(pair != null) {
                // postValue applies later on the main loop, so video.value may still be null right
                // after this block runs.
                _video.postValue(pair)

                _videoName.postValue(name)
                _videoDate.postValue(date)
                _videoLocation.postValue(location)

                if (path != null) _mediaFile.value?.add(path)
                if (path != null) videoFile = path

                _mediaFile.postValue(_mediaFile.value)
            }
            }





        }

    }

    /**
     * position must be valid in every image list, or removeAt throws. For example, with three
     * images, onRemoveImageAt(1) drops the second entry of each list, and the third moves to index
     * 1.
     */
    fun onRemoveImageAt(position: Int) {
        (_images.value as MutableList<String>?)?.removeAt(position)

        _imagesName.value?.removeAt(position)
        _imagesDate.value?.removeAt(position)
        _imagesLocation.value?.removeAt(position)
        // A null entry removes nothing from _mediaFile; remove drops the first File that is equal
        // to it.
        imagesFile.removeAt(position)?.let { _mediaFile.value?.remove(it) }

        // Setting each value to itself notifies observers of the in-place change; setValue needs
        // the main thread.
        _images.value = _images.value
        _imagesName.value = _imagesName.value
        _imagesDate.value = _imagesDate.value
        _imagesLocation.value = _imagesLocation.value
        _mediaFile.value = _mediaFile.value
    }

    /**
     * Clears the video fields so that onAddVideoClick fires again once the posted null lands.
     */
    fun onRemoveVideoAt() {
        _video.postValue(null)
        _videoName.postValue(null)
        _videoDate.postValue(null)
        _videoLocation.postValue(null)
        videoFile?.let { _mediaFile.value?.remove(it) }
        videoFile = null
        _mediaFile.postValue(_mediaFile.value)
    }
}
