/*
 * Builds the autocomplete result from the response JSON. fromJson returns null for a null
 * response, for a non-null errorMessage or for a missing results array. Otherwise it copies each
 * result's name into a string array in response order.
 */
package th.co.bridavio.search.autocomplete;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

@SuppressWarnings("all")
public class NTAutoCompleteSearchResultSet extends NTResult {

    private String[] stringResults;

    private NTAutoCompleteSearchResultSet(String[] stringResults) {
        this.stringResults = stringResults;
    }

    public static NTAutoCompleteSearchResultSet fromJson(JSONObject json) {
        if (json != null) {
            if (!json.isNull("errorMessage")) return null;
            JSONArray result = json.optJSONArray("results");
            if (result == null) return null;

            String[] stringResults = new String[result.length()];
            for (int i = 0; i < result.length(); i++) {
                // optString gives an empty string when an element has no "name" key.
                stringResults[i] = result.optJSONObject(i).optString("name");
            }
            return new NTAutoCompleteSearchResultSet(stringResults);

        }
        return null;
    }

    public String[] getResults() {
        return stringResults;
    }
}
