/*
 * Stores layer settings as strings in named SharedPreferences files and derives an in-memory "new
 * layer" flag from two of them. hasNewLayer parses the NEW_L_INFO and L_INFO entries as LayerInfo
 * JSON and raises the flag when a fetched layer's map key is not among the saved ones. isNewLayer
 * only reads that flag, so hasNewLayer must run first, and updateViewNewLayer clears it. The flag
 * is never written to storage.
 */
package th.co.midetec.nostramap.layer

import android.content.Context
import com.google.gson.Gson
import th.co.midetec.nostramap.favourite.edit.LayerInfo

class LayerConfigPreference(private val context: Context) : LayerConfigPreferenceContract {

    private var displayNewLayer = false



    override fun putString(name: String, key: String, value: String) {
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        editor.apply()
    }

    override fun getString(name: String, key: String): String {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "")
            ?: ""
    }

    override fun getList(name: String): MutableMap<String, *> {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).all
    }

    override fun deleteString(name: String, key: String) {
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        editor.remove(key).apply()
    }

    override fun clear(name: String) {
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        editor.clear().apply()
    }

    override fun hasNewLayer() {
        val nLInfo = getList(NEW_L_INFO)
        val lInfo = getList(L_INFO)
        // With no saved layers the flag is set, even when the fetched list is empty too.
        if (lInfo.isNullOrEmpty()) {
            displayNewLayer = true
        } else {
            // Compares each newly fetched layer against the saved layers by map key
            nLInfo?.values?.forEachIndexed { i, n ->
                val layerNInfo = Gson().fromJson(n.toString(), LayerInfo::class.java)
                var equalMapKey = false
                lInfo.values.forEach { l ->
                    val layerInfo = Gson().fromJson(l.toString(), LayerInfo::class.java)
                    if (layerInfo.mapKey == layerNInfo.mapKey) {
                        equalMapKey = true
                    }
                }
                // Index 0 overwrites the old value and later indices can only raise it, so the
                // flag ends true if any fetched layer is unmatched: new A,B against saved A gives
                // false, then true.
                displayNewLayer = !equalMapKey || (i > 0 && displayNewLayer)
            }
        }
    }

    override fun isNewLayer(): Boolean {
        return displayNewLayer
    }

    override fun updateViewNewLayer() {
        displayNewLayer = false
    }


    companion object {
        const val L_INFO = "lInfo"
        const val NEW_L_INFO = "new lInfo"
        const val G_INFO = "gInfo"
    }
}
