/*
 * Keeps a list of base64-encoded images picked by the user and sends one-shot events that ask the
 * view to open an image or video picker. Both click handlers check the list size before sending:
 * an image is allowed while fewer than three are held, and a video only while none are held.
 * onGetImage encodes the picked uri through loadBitmapTask off the main thread, then appends the
 * text and republishes the list on the main thread.
 */
package th.co.midetec.nostramap.addimg

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import th.co.midetec.nostramap.utils.Event
import th.co.midetec.nostramap.utils.LoadBitmapTask

class AddImgViewModel(val loadBitmapTask: LoadBitmapTask) : ViewModel() {
    private val _images = MutableLiveData<MutableList<String>>()
    val images: LiveData<MutableList<String>>
        get() = _images

    private val _addImageEvent = MutableLiveData<Event<Unit>>()
    val addImageEvent: LiveData<Event<Unit>>
        get() = _addImageEvent

    private val _addVideoEvent = MutableLiveData<Event<Unit>>()
    val addVideoEvent: LiveData<Event<Unit>>
        get() = _addVideoEvent

    init {
        _images.value = mutableListOf()
    }

    fun onAddImageClick() {
        // With two images held, 2 < 3 sends the event; at three, clicks do nothing. A null list
        // counts as size 0.
        if((_images.value?.size?:0) < 3) _addImageEvent.value = Event(Unit)
    }
    fun onAddVideoClick() {
        if ((_images.value?.size?:0)<1)  _addVideoEvent.value = Event(Unit)
    }

    fun onGetImage(uri:Uri,takenDateTime:String?) {
        GlobalScope.launch {
            val base64 = loadBitmapTask.createBase64(uri)
            // A null result means nothing could be encoded, so the list stays unchanged and
            // observers get no update.
            if(base64 != null) {
                withContext(Dispatchers.Main) {
                    _images.value?.add(base64)
                    // The list is changed and set on the main thread; setting the
                    // same list instance delivers the appended item.
                    _images.value = _images.value
                }
            }
        }
    }

}
