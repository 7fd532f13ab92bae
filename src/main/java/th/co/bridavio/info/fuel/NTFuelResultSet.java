/*
 * Wraps the brand results from one fuel reply; NTFuelService's converter passes the whole reply to
 * fromJson. fromJson returns null for a null reply, for any errorMessage value, or for a missing
 * results key. Otherwise it builds one NTFuelResult per array element, in the same order.
 */
package th.co.bridavio.info.fuel;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTFuelResultSet extends NTResult {

    /***********************************************
     * Mark: Private Property
     **********************************************/

    private NTFuelResult[] results;

    /***********************************************
     * Mark: Init
     **********************************************/

    private NTFuelResultSet(NTFuelResult[] results) {
        super();
        this.results = results;
    }

    /***********************************************
     * Mark; JSON deserializer
     **********************************************/

    public static NTFuelResultSet fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        // Any non-null errorMessage, even an empty one, discards the whole reply rather than
        // returning partial results.
        if (!json.isNull("errorMessage")) {
            return null;
        }

        if (json.isNull("results")) {
            return null;
        }

        JSONArray jsonResults = json.optJSONArray("results");
        final NTFuelResult[] results = new NTFuelResult[jsonResults.length()];
        for (int i = 0; i < jsonResults.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and
            // NTFuelResult.fromJson stores that null at the same index. The array length always
            // matches the JSON array, but entries may be null.
            results[i] = NTFuelResult.fromJson(jsonResults.optJSONObject(i));
        }

        return new NTFuelResultSet(results);
    }

    /***********************************************
     * Mark: Getter
     **********************************************/

    public NTFuelResult[] getResults() {
        // Returns the internal array itself, so a caller's changes to it are visible to later
        // calls.
        return results;
    }

}
