/*
 * Wraps the array of per-entry results parsed from a POI sum response. fromJson returns null for a
 * null body, a non-null "errorMessage", or a missing or null "results".
 */
package th.co.bridavio.summation.poi;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTSumPoiResultSet extends NTResult {

    private NTSumPoiResult[] results;

    private NTSumPoiResultSet(NTSumPoiResult[] results) {
        this.results = results;
    }

    public static NTSumPoiResultSet fromJson(JSONObject json) {
        if (json == null) {
            return null;
        } else if (!json.isNull("errorMessage")) {
            return null;
        } else if (json.isNull("results")) {
            return null;
        }

        final JSONArray resultsJson = json.optJSONArray("results");
        final NTSumPoiResult[] results = new NTSumPoiResult[resultsJson.length()];

        for (int i = 0; i < resultsJson.length(); i += 1) {
            // Passing i lets each entry default its order to its position; an element that is not
            // an object yields a null slot.
            results[i] = NTSumPoiResult.fromJson(resultsJson.optJSONObject(i), i);
        }

        return new NTSumPoiResultSet(results);
    }

    public NTSumPoiResult[] getResults() {
        return this.results;
    }

}
