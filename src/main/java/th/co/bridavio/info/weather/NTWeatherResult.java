/*
 * Holds the location name and the list of weather readings from one weather reply, built by
 * fromJson when NTWeatherService's converter runs. fromJson returns null for a null reply, a
 * non-null errorMessage, a results value that is missing or not an object, or a weather value that
 * is missing or not an array. Otherwise each array element becomes one NTWeather, in order.
 */
package th.co.bridavio.info.weather;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.util.JsonHelper;

public class NTWeatherResult extends NTResult {

    /***********************************************
     * Mark: Private Property
     **********************************************/

    private String locationName;
    private NTWeather[] weathers;

    /***********************************************
     * Mark: Init
     **********************************************/

    private NTWeatherResult(String locationName, NTWeather[] weathers) {
        super();
        this.locationName = locationName;
        this.weathers = weathers;
    }

    /***********************************************
     * Mark; JSON deserializer
     **********************************************/

    public static NTWeatherResult fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        if (!json.isNull("errorMessage")) {
            return null;
        }

        if (json.isNull("results")) {
            return null;
        }

        JSONObject jsonResults = json.optJSONObject("results");
        // A results value that exists but is not an object makes optJSONObject return null, and
        // the whole reply is rejected here.
        if (jsonResults == null) {
            return null;
        }
        // The location name is read from the nested results object, not from the top level of the
        // reply.
        String locationName = JsonHelper.optString(jsonResults, "locationName");

        JSONArray jsonWeather = jsonResults.optJSONArray("weather");
        if (jsonWeather == null) {
            return null;
        }
        final NTWeather[] weathers = new NTWeather[jsonWeather.length()];
        for (int i = 0; i < jsonWeather.length(); i++) {
            // An element that is not an object becomes a null entry, so the array length still
            // matches the JSON array.
            weathers[i] = NTWeather.fromJson(jsonWeather.optJSONObject(i));
        }

        return new NTWeatherResult(locationName, weathers);
    }

    /***********************************************
     * Mark: Getter
     **********************************************/
    public String getLocationName() {
        return locationName;
    }

    public NTWeather[] getWeathers() {
        return weathers;
    }
}
