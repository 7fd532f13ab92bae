/*
 * Keeps first-install flags and system configuration items in SharedPreferences. The list overload
 * of updateSystemConf stores each SystemConfigItem as JSON under its name in the systemConfig
 * preferences file and marks whether its value changed. getSystemConfig returns every entry of the
 * preferences file it names, so getSystemConfig("systemConfig") reads those strings back.
 */
package th.co.midetec.nostramap.model.repository

import android.content.Context
import android.content.Context.MODE_PRIVATE

import com.google.gson.Gson

import th.co.midetec.nostramap.systemConfig.SystemConfigItem

class SystemConfig(val context: Context): SystemConfigSource{


    companion object {
        private const val majorKey = "systemConfig"
    }

    override fun isFirstOpen(): Boolean {
        return  !(context.getSharedPreferences("isFirst", MODE_PRIVATE) == null)
    }

    /**
     * Reports true until pullFirstInstall has stored false, because the flag defaults to true when
     * it is absent.
     */
    override fun isFirstInstall(): Boolean {
        return  context.getSharedPreferences("isFirstInstall", MODE_PRIVATE)
            .getBoolean("isFirst",true)
    }

    override fun pullFirstInstall(){
        context.getSharedPreferences("isFirstInstall", MODE_PRIVATE).edit()
            .putBoolean("isFirst",false)
            .apply()
    }

    override fun updateSystemConf(sysConf: List<SystemConfigItem>) {

        val systemConfigRepository = context.getSharedPreferences("systemConfig", MODE_PRIVATE)
        val gson = Gson()

        // Example: a stored value "2" and an incoming "3" set hasNewUpdate to true before the item
        // is written back, so the flag only reflects the difference from the previous write.
        sysConf.forEach {item ->
            item.hasNewUpdate = item.value !=
                    (gson.fromJson(systemConfigRepository.getString(item.name, ""), SystemConfigItem::class.java)
                        ?.value ?: "")

            systemConfigRepository.edit().apply{
                this.putString(item.name, item.toJson())
            }.apply()
        }

    }

    /**
     * Stores the value as given, without the JSON form that the list overload parses with Gson.
     */
    fun updateSystemConf(key:String,value:String){

        val systemConfigRepository = context.getSharedPreferences("systemConfig", MODE_PRIVATE)

        systemConfigRepository.edit().apply{
            this.putString(key, value)
        }.apply()

    }

    override fun getSystemConfig(key: String): Map<String, *> {
        val pref = context.getSharedPreferences(key, MODE_PRIVATE)
        return pref.all
    }
}
