/*
 * Converts an address search response into an array of NTAddressSearchResult. fromJson returns
 * null for a null response, a non-null "errorMessage", or an absent or null "results". Otherwise
 * it converts each array element in order.
 */
package th.co.bridavio.search.address;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

/**
 * Result set model of the Address Search Service.
 */
public class NTAddressSearchResultSet extends NTResult {
	private NTAddressSearchResult[] results;

	private NTAddressSearchResultSet(NTAddressSearchResult[] results) {
		this.results = results;
	}

	public static NTAddressSearchResultSet fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		if (!json.isNull("errorMessage")) {
			return null;
		}

		if (json.isNull("results")) {
			return null;
		}

		JSONArray array = json.optJSONArray("results");

		// An empty "results" array yields a set with a zero-length array, not null.
		NTAddressSearchResult[] results = new NTAddressSearchResult[array.length()];

		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for an element that is not an object, and that null is
			// passed straight to NTAddressSearchResult.fromJson.
			NTAddressSearchResult result = NTAddressSearchResult.fromJson(array.optJSONObject(i));
			results[i] = result;
		}

		return new NTAddressSearchResultSet(results);
	}

	public NTAddressSearchResult[] getResults() {
		return results;
	}


}
