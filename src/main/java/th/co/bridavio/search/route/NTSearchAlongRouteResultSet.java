package th.co.bridavio.search.route;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

/**
 * Contains a set of places that match the specified search criteria along a route.
 */
public class NTSearchAlongRouteResultSet extends NTResult {
	private NTSearchAlongRouteResult[] results;

	private NTSearchAlongRouteResultSet(@NonNull NTSearchAlongRouteResult[] results) {
		this.results = results;
	}
	
	/**
	 * Creates a new instance of {@code NTSearchAlongRouteResultSet} along the route using data from specified {@link JSONObject}.
	 * @param jsObject The {@link JSONObject} having essential data to create the instance.
	 * @return A new instance of {@code NTSearchAlongRouteResultSet}.
	 */
	public static @Nullable NTSearchAlongRouteResultSet fromJson(@NonNull JSONObject jsObject) {
        // A null object yields a null set rather than an exception.
        if (jsObject == null) return null;
        
        // Status
        if (!jsObject.isNull("errorMessage")) return null;
        
        // A missing or non-array "results" gives null, but an empty array gives an empty set. An
        // errorMessage that is present and not JSON null also discards the whole response.
        JSONArray jsArray = jsObject.optJSONArray("results");
        if (jsArray == null) return null;
        
        // Results
        NTSearchAlongRouteResult[] results = new NTSearchAlongRouteResult[jsArray.length()];
        for (int i = 0; i < jsArray.length(); i++) {
        	// Search Result.
        	JSONObject jsResult = jsArray.optJSONObject(i);
        	// Non-object entries give null elements, so the array may contain nulls while its
        	// length always matches the response.
        	NTSearchAlongRouteResult result = NTSearchAlongRouteResult.fromJson(jsResult);
        	results[i] = result;
        }
        
        return new NTSearchAlongRouteResultSet(results);
	}

	/**
	 * Gets an array of places that match the search criteria along a route.
	 * @return An array of places that match the search criteria along a route.
	 */
	public NTSearchAlongRouteResult[] getResults() {
		return results;
	}
}
