/*
 * Turns a closest-facility response into typed parts: directions, facilities, messages, routes,
 * error and a raw incidents map. fromJson first rejects responses that carry an "errorMessage" or
 * lack "results". It then hands each sub-object under "results" to the matching fromJson factory,
 * so a null return means the whole response was rejected, not that it was empty. Only the inner
 * "results" object is kept as the JSON string returned by getJsonString.
 */
package th.co.bridavio.network.facility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.network.NTAgsDirection;
import th.co.bridavio.network.NTAgsNAError;
import th.co.bridavio.network.NTAgsNAMessage;
import th.co.bridavio.network.NTAgsRoute;
import th.co.bridavio.util.JsonHelper;

public class NTAgsClosestFacilityResult extends NTResult
{

    private NTAgsDirection[] directions;
    private NTAgsFacility facilities;
    private NTAgsNAMessage[] messages;
    private NTAgsRoute routes;
    private NTAgsNAError error;
    private Map<String, Object> incidents;

    private NTAgsClosestFacilityResult(NTAgsDirection[] directions, NTAgsFacility facilities, NTAgsNAMessage[] messages, NTAgsRoute routes, NTAgsNAError error, Map<String, Object> incidents)
    {
        this.directions = directions;
        this.facilities = facilities;
        this.messages = messages;
        this.routes = routes;
        this.error = error;
        this.incidents = incidents;
    }

    public static NTAgsClosestFacilityResult fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        // Any non-null errorMessage, even with a "results" object beside it, makes the method
        // return null, so callers can't tell this case from a missing "results" key.
        String errorMessage = JsonHelper.getString(jsonObject, "errorMessage");
        if (errorMessage != null) return null;

        if (jsonObject.isNull("results")) {
            return null;
        }

        JSONObject results = jsonObject.optJSONObject("results");
        NTAgsNAMessage[] messages = null;
        // A message array yields one NTAgsNAMessage per element, with null in slots that aren't
        // objects.
        if (!results.isNull("messages")) {
            JSONArray array = results.optJSONArray("messages");
            messages = new NTAgsNAMessage[array.length()];
            for (int i = 0; i < array.length(); i++) {
                messages[i] = NTAgsNAMessage.fromJson(array.optJSONObject(i));
            }
        }

        NTAgsNAError error = results.isNull("error") ? null : NTAgsNAError.fromJson(results.optJSONObject("error"));
        // A missing or non-array "directions" just leaves directions null; this one relies on
        // optJSONArray's null, not on the isNull check used for the other arrays.
        JSONArray directionsArray = results.optJSONArray("directions");
        NTAgsDirection[] directions = null;
        if (directionsArray != null) {
            directions = new NTAgsDirection[directionsArray.length()];
            for (int i = 0; i < directionsArray.length(); i++) {
                directions[i] = NTAgsDirection.fromJson(directionsArray.optJSONObject(i));
            }
        }

        // "routes" and "facilities" are single objects that wrap feature arrays, not arrays
        // themselves.
        NTAgsRoute routes = results.isNull("routes") ? null : NTAgsRoute.fromJson(results.optJSONObject("routes"));
        NTAgsFacility facilities = results.isNull("facilities") ? null : NTAgsFacility.fromJson(results.optJSONObject("facilities"));
        Map<String, Object> map = null;
        // Copies only the top level: values stay as org.json types, so a nested object appears as
        // a JSONObject and JSON null as JSONObject.NULL, not as Java null. Iteration order follows
        // HashMap, not the response.
        if (!results.isNull("incidents")) {
            JSONObject incidents = results.optJSONObject("incidents");

            // get map of JSONObject
            Iterator<String> iterator = incidents.keys();
            map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, incidents.opt(key));
            }
        }

        NTAgsClosestFacilityResult result = new NTAgsClosestFacilityResult(directions, facilities, messages, routes, error, map);
        // jsonString is the field inherited from NTResult; setting it after construction stores
        // only the "results" object, so the outer wrapper and its other keys are dropped.
        result.jsonString = results.toString();

        return result;
    }

    public NTAgsDirection[] getDirections() {return directions;}

    public NTAgsNAError getError() {return error;}

    public NTAgsFacility getFacilities() {return facilities;}

    public Map<String, Object> getIncidents() {return incidents;}

    /**
     * Adds nothing over the inherited method; it returns the string set in fromJson.
     */
    @Override
    public String getJsonString()
    {
        return super.getJsonString();
    }

    public NTAgsNAMessage[] getMessages() {return messages;}

    public NTAgsRoute getRoutes() {return routes;}
}
