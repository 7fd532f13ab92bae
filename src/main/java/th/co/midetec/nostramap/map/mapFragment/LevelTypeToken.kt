/*
 * Gson type token that keeps both generic levels of ArrayList<ArrayList<String>> at runtime.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class LevelTypeToken : TypeToken<ArrayList<ArrayList<String>>>()
