package th.co.bridavio.network.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.network.NTAgsNAError;
import th.co.bridavio.network.NTAgsNAMessage;
import th.co.bridavio.util.JsonHelper;

/**
 * <p>
 * NTAgsServiceAreaResult class is the service result object.
 */
public class NTAgsServiceAreaResult extends NTResult
{
    private NTAgsNAMessage[] messages;
    private NTAgsNAError error;
    private NTAgsServiceArea saPolygons;
    private NTAgsServiceArea saPolylines;
    private Map<String, Object> facilities;

    /**
     * Create instance from properties.
     *
     * @param messages Messages.
     * @param error Error.
     * @param saPolygons Service area polygons.
     * @param saPolylines Service area polylines.
     * @param facilities Service area facilities.
     */
    private NTAgsServiceAreaResult(NTAgsNAMessage[] messages,
                                      NTAgsNAError error,
                                      NTAgsServiceArea saPolygons,
                                      NTAgsServiceArea saPolylines,
                                      Map<String, Object> facilities)

    {
        this.messages = messages;
        this.error = error;
        this.saPolygons = saPolygons;
        this.saPolylines = saPolylines;
        this.facilities = facilities;
    }

    /**
     * Create instance from JSON object.
     *
     * @param json JSON object containing the data in the format of &lt;results&gt;.
     * @return A NTAgsServiceAreaResult instance or null if the given data cannot be parsed.
     */
    public static NTAgsServiceAreaResult fromJson(JSONObject json)
    {
        if (json == null)
            return null;

        // error case
        String errorMessage = JsonHelper.getString(json, "errorMessage");
        // Any top-level errorMessage gives null instead of a result. The "error" object under
        // "results" is a separate field and is kept on success.
        if (errorMessage != null)
        {
            return null;
        }

        // Every field below is read from the "results" object. The outer object is kept whole in
        // jsonString.
        JSONObject resultsJson = json.optJSONObject("results");
        if (resultsJson == null)
            return null;
        NTAgsNAMessage[] messages = null;
        NTAgsNAError error = null;
        NTAgsServiceArea saPolygons = null;
        NTAgsServiceArea saPolylines = null;
        Map<String, Object> facilities = null;

        // messages
        if (!resultsJson.isNull("messages"))
        {
            JSONArray messagesJson = resultsJson.optJSONArray("messages");
            messages = new NTAgsNAMessage[messagesJson.length()];

            int msgIndex = 0;
            while (msgIndex < messagesJson.length())
            {
                JSONObject messageJson = messagesJson.optJSONObject(msgIndex);
                // Entries that are not objects become null elements, so positions still match the
                // response.
                messages[msgIndex] = NTAgsNAMessage.fromJson(messageJson);
                msgIndex++;
            }
        }

        // error
        if (!resultsJson.isNull("error"))
        {
            JSONObject errorJson = resultsJson.optJSONObject("error");
            error = NTAgsNAError.fromJson(errorJson);
        }

        // saPolygons
        if (!resultsJson.isNull("saPolygons"))
        {
            JSONObject saPolygonJson = resultsJson.optJSONObject("saPolygons");
            // Polygons and polylines share the NTAgsServiceArea parser. Either one stays null if
            // its key is absent.
            saPolygons = NTAgsServiceArea.fromJson(saPolygonJson);
        }

        // saPolylines
        if (!resultsJson.isNull("saPolylines"))
        {
            JSONObject saPolylineJson = resultsJson.optJSONObject("saPolylines");
            saPolylines = NTAgsServiceArea.fromJson(saPolylineJson);
        }

        // facilities
        if (!resultsJson.isNull("facilities"))
        {
            JSONObject facilityJson = resultsJson.optJSONObject("facilities");
            Iterator<String> keyIter = facilityJson.keys();

            // Facility values are stored as org.json returned them. Nested data stays JSONObject
            // or JSONArray, and a JSON null is JSONObject.NULL.
            facilities = new HashMap<String, Object>();
            while (keyIter.hasNext())
            {
                String key = keyIter.next();
                Object value = facilityJson.opt(key);

                facilities.put(key, value);
            }
        }

        NTAgsServiceAreaResult result = new NTAgsServiceAreaResult(messages, error, saPolygons, saPolylines, facilities);
        // jsonString holds the full response, including the outer wrapper, not only "results".
        result.jsonString = json.toString();

        return result;
    }

    /**
     * Get error.
     *
     * @return Error.
     */
    public NTAgsNAError getError()
    {
        return error;
    }

    /**
     * Get service area facilities.
     *
     * @return Service area facilities.
     */
    public Map<String, Object> getFacilities()
    {
        // Null when the response had no facilities entry. Otherwise this returns the stored map
        // itself, not a copy.
        return facilities;
    }

    /**
     * Get result in JSON format.
     *
     * @return JSON format of this entity, otherwise null.
     */
    @Override
    public String getJsonString()
    {
        return super.getJsonString();
    }

    /**
     * Get service area messages.
     *
     * @return Service area messages.
     */
    public NTAgsNAMessage[] getMessages()
    {
        return messages;
    }

    /**
     * Get service area polygons.
     *
     * @return Service area polygons.
     */
    public NTAgsServiceArea getSaPolygons()
    {
        return saPolygons;
    }

    /**
     * Get service area polylines.
     *
     * @return Service area polylines.
     */
    public NTAgsServiceArea getSaPolylines()
    {
        return saPolylines;
    }


}
