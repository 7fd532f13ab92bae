/*
 * Keeps layer JSON strings in the "layer" preferences file and traffic data in the "traffic" file.
 * getDynamicLayer parses every stored layer as LayerInfo and keeps only dynamic services other
 * than the traffic layer. The traffic file holds both caller-keyed strings and a visibility
 * boolean under ISTRAFFICVISIBLE, which defaults to false.
 */
package th.co.midetec.nostramap.layer

import android.content.Context
import com.google.gson.Gson
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import java.util.Locale

class OpenLayerPreference(private val context: Context) {


    fun putString(key: String, value: String) {
        val editor = context.getSharedPreferences(LAYER, Context.MODE_PRIVATE).edit()
        editor.putString(key, value).apply()
    }

    /**
     * Unlike the other methods, this reads whichever preferences file majorKey names.
     */
    fun getAllLayer(majorKey: String): MutableMap<String, *> {
        return context.getSharedPreferences(majorKey, Context.MODE_PRIVATE).all
    }

    fun getDynamicLayer(): List<LayerInfo> {
        val list = mutableListOf<LayerInfo>()
        for (layer in getAllLayer(LAYER).values) {
            val layerInfo = Gson().fromJson(layer.toString(), LayerInfo::class.java)
            list.add(layerInfo)
        }
        // Both comparisons ignore case, so serviceType "Dynamic" with mapKey "Traffic" is dropped,
        // while "DYNAMIC" with "roads" is kept.
        return list.filter {
            it.serviceType.lowercase(Locale.getDefault()) == "dynamic" &&
                it.mapKey.lowercase(Locale.getDefault()) != "traffic"
        }
    }

    fun putTraffic(key: String, value: String) {
        val editor = context.getSharedPreferences(TRAFFIC, Context.MODE_PRIVATE).edit()
        editor.putString(key, value).apply()
    }

    fun getTraffic(): String {
        // Reads only the entry whose key is TRAFFIC, so values that putTraffic stores under other
        // keys are not returned here; a missing entry yields "".
        return context.getSharedPreferences(TRAFFIC, Context.MODE_PRIVATE).getString(TRAFFIC, "")
            ?: ""

    }

    fun removeString(key: String) {
        val editor = context.getSharedPreferences(LAYER, Context.MODE_PRIVATE).edit()
        editor.remove(key).apply()

    }

    fun getString(key: String): String {
        return context.getSharedPreferences(LAYER, Context.MODE_PRIVATE)
            .getString(key, "") ?: ""
    }

    fun putBoolean(value: Boolean) {
        val editor = context.getSharedPreferences(TRAFFIC, Context.MODE_PRIVATE).edit()
        editor.putBoolean(ISTRAFFICVISIBLE, value).apply()
    }

    fun getBoolean(): Boolean {
        return context.getSharedPreferences(TRAFFIC, Context.MODE_PRIVATE)
            .getBoolean(ISTRAFFICVISIBLE, false)
    }

    companion object {

        const val TRAFFIC = "traffic"
        const val LAYER = "layer"
        const val ISTRAFFICVISIBLE = "traffic_visible"
    }
}
