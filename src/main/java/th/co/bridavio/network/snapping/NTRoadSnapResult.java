/*
 * Reads one snapped pair from a service response: the original position and the position matched
 * to the road. Either point is null when its object is absent, is not an object, or lacks a
 * coordinate.
 */
package th.co.bridavio.network.snapping;

import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.JsonHelper;

public class NTRoadSnapResult {

  private NTPoint source;
  private NTPoint result;

  private NTRoadSnapResult(NTPoint source, NTPoint result) {
    this.source = source;
    this.result = result;
  }

  /**
   * Returns null for a null input, so callers iterating a result array must allow null entries.
   */
  public static NTRoadSnapResult fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }

    NTPoint source = null;
    NTPoint result = null;
    if (!json.isNull("source")) {
      JSONObject sourceObj = json.optJSONObject("source");
      source = getNTPoint(sourceObj);
    }
    if (!json.isNull("result")) {
      JSONObject resultObj = json.optJSONObject("result");
      result = getNTPoint(resultObj);
    }

    return new NTRoadSnapResult(source, result);
  }

  private static NTPoint getNTPoint(JSONObject json) {
    if (json == null) {
      return null;
    }

    // The response uses "latitude"/"longitude", not the "lat"/"lon" keys sent in the request.
    Double lat = JsonHelper.nullableDouble(json, "latitude");
    Double lon = JsonHelper.nullableDouble(json, "longitude");
    if (lat == null || lon == null) {
      return null;
    }
    // NTPoint takes x first, so the longitude is passed before the latitude.
    return new NTPoint(lon, lat);
  }

  public NTPoint getResult() {
    return result;
  }

  public NTPoint getSource() {
    return source;
  }
}
