/*
 * Wraps the location search response as an array of NTLocationSearchResult. fromJson returns null
 * for null input, for a non-null errorMessage or when the results array is missing. Otherwise it
 * converts each element in order.
 */
package th.co.bridavio.search.location;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

@SuppressWarnings("unused")
public class NTLocationSearchResultSet extends NTResult {

    private NTLocationSearchResult[] results;

    private NTLocationSearchResultSet(NTLocationSearchResult[] results){
        this.results = results;
    }

    public static NTLocationSearchResultSet fromJson(JSONObject json){
        if(json != null){
            if(!json.isNull("errorMessage")) return null;
            JSONArray result = json.optJSONArray("results");
            if(result == null) return null;

            NTLocationSearchResult[] results = new NTLocationSearchResult[result.length()];
            for(int i = 0 ; i < result.length();i++){
                // optJSONObject returns null for an element that is not an object, and fromJson
                // then stores null in that slot, so entries of the array may be null.
                results[i] = NTLocationSearchResult.fromJson(result.optJSONObject(i));
            }

            return new NTLocationSearchResultSet(results);
        }

        return null;
    }

    public NTLocationSearchResult[] getResults() {
        return results;
    }
}
