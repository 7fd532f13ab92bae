/*
 * Wraps the dynamic content layer list reply as an array of list entries, kept in the order of the
 * results array. A null reply, a reply with an errorMessage, or one whose results is missing or
 * JSON null all give null. An empty array gives a set with zero entries.
 */
package th.co.bridavio.query.dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTDynamicContentListResultSet extends NTResult {
  private NTDynamicContentListResult[] results;

  private NTDynamicContentListResultSet(NTDynamicContentListResult[] results) {
    this.results = results;
  }

  public static NTDynamicContentListResultSet fromJson(JSONObject result) {
    if (result == null) {
      return null;
    }

    if (!result.isNull("errorMessage")) {
      return null;
    }

    if (result.isNull("results")) {
      return null;
    }

    JSONArray resultArray = result.optJSONArray("results");
    NTDynamicContentListResult[] results = new NTDynamicContentListResult[resultArray.length()];
    for (int i = 0; i < resultArray.length(); i++) {
      // optJSONObject gives null for an element that is not a JSON object, and fromJson then
      // returns null. So that slot of the array holds null.
      results[i] = NTDynamicContentListResult.fromJson(resultArray.optJSONObject(i));
    }

    return new NTDynamicContentListResultSet(results);
  }

  public NTDynamicContentListResult[] getResults() {
    return results;
  }
}
