/*
 * Parses a whole service-area response into an array holding one NTServiceAreaResult for each
 * element of results.area, each built by NTServiceAreaResult.fromJson. fromJson returns null for a
 * null response, for any non-null errorMessage, and when results is absent or null.
 */
package th.co.bridavio.network.service;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.util.JsonHelper;

/**
 * <p>
 * NTServiceAreaResultSet class is a service result object containing all query results.
 */
public class NTServiceAreaResultSet extends NTResult
{
    private NTServiceAreaResult[] results;

    private NTServiceAreaResultSet(NTServiceAreaResult[] results)
    {
        this.results = results;
    }

    public static NTServiceAreaResultSet fromJson(JSONObject json)
    {
        if (json == null)
            return null;

        String errorMessage = JsonHelper.getString(json, "errorMessage");

        if (errorMessage != null)
        {
            return null;
        }

        if (json.isNull("results"))
            return null;

        JSONObject resultJson = json.optJSONObject("results");
        NTServiceAreaResult[] results = null;

        // area
        if (!resultJson.isNull("area"))
        {
            JSONArray areaArray = resultJson.optJSONArray("area");
            // The array keeps the response's length and order. An element that is not an object
            // gives a null entry. A missing area key leaves results null, but the set is still
            // returned.
            results = new NTServiceAreaResult[areaArray.length()];

            for (int i = 0; i < areaArray.length(); i++)
            {
                JSONObject areaObject = areaArray.optJSONObject(i);
                results[i] = NTServiceAreaResult.fromJson(areaObject);
            }
        }

        return new NTServiceAreaResultSet(results);
    }

    public NTServiceAreaResult[] getResults()
    {
        return results;
    }
}
