/*
 * Gson type token that keeps the ArrayList<String> element type available at runtime.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class FloorTypeToken : TypeToken<ArrayList<String>>()
