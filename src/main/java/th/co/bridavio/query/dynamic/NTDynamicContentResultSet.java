/*
 * Wraps the FindDMC reply as an array of NTDynamicContentResult, one for each element of results,
 * in the same order. A null reply, an errorMessage, or a results field that is missing or not an
 * array gives null. An empty array gives a set with zero results.
 */
package th.co.bridavio.query.dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTDynamicContentResultSet extends NTResult {
  private NTDynamicContentResult[] results;

  private NTDynamicContentResultSet(NTDynamicContentResult[] results) {
    this.results = results;
  }

  public static NTDynamicContentResultSet fromJson(JSONObject resultSet) {
    if (resultSet == null) {
      return null;
    }

    if (!resultSet.isNull("errorMessage")) {
      return null;
    }

    // optJSONArray gives null both when results is missing and when it is not an array. Either
    // case yields a null set.
    JSONArray resultsArray = resultSet.optJSONArray("results");
    if (resultsArray == null) {
      return null;
    }

    NTDynamicContentResult[] results = new NTDynamicContentResult[resultsArray.length()];
    for (int i = 0; i < resultsArray.length(); i++) {
      // An element that is not a JSON object reaches NTDynamicContentResult.fromJson as null.
      results[i] = NTDynamicContentResult.fromJson(resultsArray.optJSONObject(i));
    }

    return new NTDynamicContentResultSet(results);
  }

  public NTDynamicContentResult[] getResults() {
    return results;
  }
}
