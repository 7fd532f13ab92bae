/*
 * Turns the whole road-snapping response into an array of snapped pairs. A response with an
 * errorMessage, or without results, produces null rather than an empty set.
 */
package th.co.bridavio.network.snapping;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTRoadSnapResultSet extends NTResult {

  private NTRoadSnapResult[] results;

  private NTRoadSnapResultSet(NTRoadSnapResult[] results) {
    this.results = results;
  }

  public static NTRoadSnapResultSet fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }
    // An error message takes priority, even when results are also present.
    if (!json.isNull("errorMessage")) {
      return null;
    }
    if (json.isNull("results")) {
      return null;
    }

    NTRoadSnapResult[] results = null;
    if (!json.isNull("results")) {
      JSONArray resultArray = json.optJSONArray("results");
      // Keeps the server's order and length; an entry that is not an object becomes a null
      // element.
      results = new NTRoadSnapResult[resultArray.length()];
      for (int i = 0; i < resultArray.length(); i++) {
        results[i] = NTRoadSnapResult.fromJson(resultArray.optJSONObject(i));
      }
    }

    return new NTRoadSnapResultSet(results);
  }

  public NTRoadSnapResult[] getResults() {
    return results;
  }
}
