/*
 * Parses a multimodal route response into three alternative routes, keyed minute, meter and
 * suggest. The "Result" field holds JSON inside a string, so it is parsed a second time. Any
 * alternative missing from it comes back as null.
 */
package th.co.bridavio.network.transport;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTMultiModalTransportResult extends NTResult {

  private NTMultiModalRoute minute;
  private NTMultiModalRoute meter;
  private NTMultiModalRoute suggestion;

  private NTMultiModalTransportResult(NTMultiModalRoute minute, NTMultiModalRoute meter, NTMultiModalRoute suggestion) {
    this.minute = minute;
    this.meter = meter;
    this.suggestion = suggestion;
  }

  public static NTMultiModalTransportResult fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }
    // These keys are capitalised, unlike the lowercase keys the road-snapping response uses.
    if (!json.isNull("ErrorMessage")) {
      return null;
    }
    if (json.isNull("Result")) {
      return null;
    }

    // For example, "{\"minute\":{...}}" is read as text here and then turned into an object on the
    // next line.
    String resultJson = json.optString("Result");
    try {
      JSONObject resultObj = new JSONObject(resultJson);
      NTMultiModalRoute minute = NTMultiModalRoute.fromJson(resultObj.optJSONObject("minute"));
      NTMultiModalRoute meter = NTMultiModalRoute.fromJson(resultObj.optJSONObject("meter"));
      NTMultiModalRoute suggest = NTMultiModalRoute.fromJson(resultObj.optJSONObject("suggest"));
      return new NTMultiModalTransportResult(minute, meter, suggest);
    } catch (JSONException ignored) { }
    return null;
  }

  public NTMultiModalRoute getMeter() {
    return meter;
  }

  public NTMultiModalRoute getMinute() {
    return minute;
  }

  public NTMultiModalRoute getSuggestion() {
    return suggestion;
  }
}
