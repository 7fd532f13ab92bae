/*
 * Stores string and boolean routing settings in the private shared-preferences file "route". Every
 * call looks the file up again from the context, and writes use apply, which saves in the
 * background.
 */
package th.co.midetec.nostramap.routing

import android.content.Context

class RoutePreference (val context:Context){

    private val ROUTE_PREF_KEY = "route"


     fun putRoutePref(key:String,value:String){
        val pref = context.getSharedPreferences(ROUTE_PREF_KEY,Context.MODE_PRIVATE)
        pref.edit().putString(key,value).apply()
    }

    fun getRoutePref(key:String): String {
        val pref = context.getSharedPreferences(ROUTE_PREF_KEY,Context.MODE_PRIVATE)
        // A key that was never written reads as "car".
        return pref.getString(key,"car") ?: ""
    }

    fun putRouteBoolean(key: String,value:Boolean){
        val pref = context.getSharedPreferences(ROUTE_PREF_KEY,Context.MODE_PRIVATE)
        pref.edit().putBoolean(key,value).apply()
    }

    fun getRouteBoolean(key: String):Boolean{
        val pref = context.getSharedPreferences(ROUTE_PREF_KEY,Context.MODE_PRIVATE)
        // A key that was never written reads as true.
        return pref.getBoolean(key,true)
    }
}
