/*
 * Parses one leg of a multimodal route: its kind, start and end labels, length, time, a marker
 * point and a polyline. The polyline is kept in two forms: a list of coordinate arrays and a JSON
 * string that wraps it as a single path. Missing text fields and arrays become null. Missing
 * length or time become NaN.
 */
package th.co.bridavio.network.transport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.JsonHelper;

public class NTMultiModalDirection {

  private NTPoint point;
  private String type;
  private String startText;
  private String endText;
  private double length;
  private double time;
  /**
   * Holds the same path as the path field, rewrapped by createPathJson.
   */
  private String pathJson;
  private List<double[]> path;

  private NTMultiModalDirection(NTPoint point, String type, String startText, String endText,
                                double length, double time, String pathJson, List<double[]> path) {
    this.point = point;
    this.type = type;
    this.startText = startText;
    this.endText = endText;
    this.length = length;
    this.time = time;
    this.pathJson = pathJson;
    this.path = path;
  }

  /**
   * Nests the path one level deeper under "paths". For example, [[100.5,13.7],[100.6,13.8]]
   * becomes {"paths":[[[100.5,13.7],[100.6,13.8]]]}. On a JSONException it returns an empty string
   * instead of null.
   */
  private static String createPathJson(JSONArray pathArray) {
    try {
      JSONArray paths = new JSONArray();
      paths.put(pathArray);
      JSONObject json = new JSONObject();
      json.put("paths", paths);
      return json.toString();
    } catch (JSONException ignored) { }
    return "";
  }

  public static NTMultiModalDirection fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }

    String startText = JsonHelper.getString(json, "startText", null);
    String endText = JsonHelper.getString(json, "endText", null);
    String type = JsonHelper.getString(json, "type", null);
    if (type != null) {
      // Lowercasing uses the default locale, so the result can differ under some locales.
      type = type.toLowerCase();
    }
    // optDouble without a fallback gives NaN when the key is absent or not numeric.
    double length = json.optDouble("length");
    double time = json.optDouble("time");

    NTPoint point = null;
    JSONArray pointArray = json.optJSONArray("point");
    if (pointArray != null) {
      // The first element is passed as x and the second as y. A missing element becomes NaN.
      point = new NTPoint(pointArray.optDouble(0), pointArray.optDouble(1));
    }

    String pathStr = null;
    List<double[]> p = null;
    JSONArray pathArray = json.optJSONArray("path");
    if (pathArray != null) {
      pathStr = createPathJson(pathArray);

      p = new ArrayList<>();
      for (int i = 0; i < pathArray.length(); i++) {
        // Entries that are not arrays are skipped, so the list can be shorter than the JSON array.
        JSONArray coords = pathArray.optJSONArray(i);
        if (coords != null) {
          double[] d = new double[coords.length()];
          for (int j = 0; j < coords.length(); j++) {
            // Each coordinate array keeps whatever length the server sent; non-numeric values
            // become NaN.
            d[j] = coords.optDouble(j);
          }
          p.add(d);
        }
      }
    }

    return new NTMultiModalDirection(point, type, startText, endText, length, time, pathStr, p);
  }

  public String getEndText() {
    return endText;
  }

  public double getLength() {
    return length;
  }

  public List<double[]> getPath() {
    return path;
  }

  public String getPathJson() {
    return pathJson;
  }

  public NTPoint getPoint() {
    return point;
  }

  public String getStartText() {
    return startText;
  }

  public double getTime() {
    return time;
  }

  public String getType() {
    return type;
  }
}
