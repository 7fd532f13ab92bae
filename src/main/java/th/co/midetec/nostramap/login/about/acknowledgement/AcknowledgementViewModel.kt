/*
 * Reads the acknowledgement JSON asset named by a string resource, parses it with Gson into an
 * Acknowledgement and publishes the result through the read-only libs LiveData.
 */
package th.co.midetec.nostramap.login.about.acknowledgement

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import java.io.InputStream
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.Acknowledgement

class AcknowledgementViewModel : ViewModel() {
    private val _libs = MutableLiveData<Acknowledgement>()

    val libs: LiveData<Acknowledgement>
        get() = _libs

    fun initAcknowledgement(context: Context) {
        try {
            val inputStream: InputStream =
                context.assets.open(context.getString(R.string.acknowledgement_file_name))
            // use closes the reader and, with it, the asset stream, even when reading throws.
            val json = inputStream.bufferedReader().use { it.readText() }
            val gson = Gson()
            val acknowledgement: Acknowledgement =
                gson.fromJson(json, Acknowledgement::class.java)
            // postValue lets this method run off the main thread; observers get the value later.
            _libs.postValue(acknowledgement)
        } catch (e: Exception) {
            // A missing asset, unreadable text or malformed JSON is only logged, and libs keeps no
            // value, so observers receive nothing.
            e.printStackTrace()
            Log.e("read file error", e.message ?: "")
        }
    }
}
