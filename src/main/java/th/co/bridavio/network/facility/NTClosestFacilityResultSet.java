/*
 * Wraps the closest-facility routes from one service response. fromJson returns null for a null
 * input or when an "errorMessage" is reported; otherwise it parses each element of "results"
 * through NTClosestFacilityResult.fromJson.
 */
package th.co.bridavio.network.facility;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.util.JsonHelper;

public class NTClosestFacilityResultSet extends NTResult {
    private NTClosestFacilityResult[] results;

    private NTClosestFacilityResultSet(NTClosestFacilityResult[] results) {
        this.results = results;
    }

    public static NTClosestFacilityResultSet fromJson(JSONObject jResultSet) {
        if (jResultSet == null) {
            return null;
        }
        if (JsonHelper.getString(jResultSet, "errorMessage") != null) {
            return null;
        }
        NTClosestFacilityResult[] results = null;
        // A missing or JSON-null "results" gives a null array. Elements that are not objects
        // become null slots, because NTClosestFacilityResult.fromJson returns null when it is
        // given null.
        if (!jResultSet.isNull("results")) {
            JSONArray arrClosestFacility = jResultSet.optJSONArray("results");
            results = new NTClosestFacilityResult[arrClosestFacility.length()];
            for (int i = 0; i < arrClosestFacility.length(); i++) {
                results[i] = NTClosestFacilityResult.fromJson(arrClosestFacility.optJSONObject(i));
            }
        }
        return new NTClosestFacilityResultSet(results);
    }

    public NTClosestFacilityResult[] getResults() {
        return results;
    }
}
