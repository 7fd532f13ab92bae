/*
 * Keeps search history in two SharedPreferences files. Lists of recent strings, one per key, go in
 * "SearchP" as JSON arrays, and the last three category codes go in "catcode" as one
 * comma-separated string. Recents are stored oldest-first and read back newest-first.
 * clearSearchPref wipes only the recent lists, so the category codes survive it.
 */
package th.co.midetec.nostramap.search

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class SearchPreference(val context: Context) {

    fun putRecentValue(key: String, value: String) {
        val valueTrim = value.trim()
        if (valueTrim.isEmpty()) return
        val sharedPref = context.getSharedPreferences("SearchP", Context.MODE_PRIVATE)
        val jsonArrayStringRecent = sharedPref.getString(key, "")
        val jsonArray: JSONArray
        if (jsonArrayStringRecent.isNullOrEmpty()) {
            jsonArray = JSONArray()
            jsonArray.put(valueTrim)
        } else {
            val jsonArr = JSONArray(jsonArrayStringRecent)
            val list = arrayListOf<String>()
            for (i in 0 until jsonArr.length()) {
                list.add(jsonArr.get(i).toString())
            }
            // Removing any existing copy before appending moves a repeated entry to the end
            // instead of duplicating it; ["a","b"] plus "a" is stored as ["b","a"].
            list.remove(valueTrim)
            jsonArray = JSONArray(list)
            jsonArray.put(valueTrim)
        }
        sharedPref.edit().putString(key, jsonArray.toString()).apply()
    }

    fun getRecentValue(key: String): List<String> {
        val recent = arrayListOf<String>()
        val sharedPref = context.getSharedPreferences("SearchP", Context.MODE_PRIVATE)
        val jsonArrayStringRecent = sharedPref.getString(key, "")
        if (!jsonArrayStringRecent.isNullOrEmpty()) {
            val jsonArray = JSONArray(jsonArrayStringRecent)
            for (i in 0 until jsonArray.length()) {
                recent.add(jsonArray.optString(i))
            }
        }
        // Reversing the oldest-first storage gives newest-first, so the example above reads back
        // as ["a","b"].
        recent.reverse()
        return recent
    }

    // Moves the given code to the front of the three stored codes
    fun putLastCatCode(catCode: String) {
        var strToPut: String
        val catArr = getLast3CatCode()
        // Matching ignores case, but a matched code keeps its stored spelling. Starting from
        // FOOD,ATM,FUEL, ATM gives ATM,FOOD,FUEL, and a new code BANK gives BANK,FOOD,ATM,
        // dropping FUEL.
        if (catCode.equals(catArr[0], true))
            strToPut = "${catArr[0]},${catArr[1]},${catArr[2]}"
        else if (catCode.equals(catArr[1], true))
            strToPut = "${catArr[1]},${catArr[0]},${catArr[2]}"
        else if (catCode.equals(catArr[2], true))
            strToPut = "${catArr[2]},${catArr[0]},${catArr[1]}"
        else
            strToPut = "$catCode,${catArr[0]},${catArr[1]}"
        context.getSharedPreferences("catcode", Context.MODE_PRIVATE).edit()
            .putString("threecat", strToPut).apply()
    }

    fun getLast3CatCode(): ArrayList<String> {
        val value = context.getSharedPreferences("catcode", Context.MODE_PRIVATE)
            .getString("threecat", "FOOD,ATM,FUEL")
        return value?.split(",") as ArrayList<String>
    }

    fun clearSearchPref() {
        context.getSharedPreferences("SearchP", Context.MODE_PRIVATE).edit().clear().apply()
    }

}
