/*
 * Turns a JS100 service response into an array of content items. The whole set is null for a null
 * response or a set "errorMessage". Otherwise each element of "results" is converted through
 * NTJS100ContentResult.fromJson and keeps its position.
 */
package th.co.bridavio.query.js100;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

/**
 * Result model for the JS100 Content Service.
 */
public class NTJS100ContentResultSet extends NTResult {
	private NTJS100ContentResult[] results;

	private NTJS100ContentResultSet(NTJS100ContentResult[] results) {
		this.results = results;
	}

	public static NTJS100ContentResultSet fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		// isNull is true for an absent key or a JSON null, so any other "errorMessage" value
		// rejects the whole response.
		if (!json.isNull("errorMessage")) {
			return null;
		}

		JSONArray array = json.optJSONArray("results");

		// A missing or non-array "results" gives null, while an empty array gives a set with a
		// zero-length array.
		if (array == null) {
			return null;
		}

		NTJS100ContentResult[] results = new NTJS100ContentResult[array.length()];

		for (int i = 0; i < array.length(); i++) {
			NTJS100ContentResult result = NTJS100ContentResult.fromJson(array.optJSONObject(i));
			// Entries are never dropped, so index i always matches element i, even when the
			// converter returns null for it.
			results[i] = result;
		}

		return new NTJS100ContentResultSet(results);
	}

	public NTJS100ContentResult[] getResults() {
		return results;
	}
}
