/*
 * Parses one complete multimodal route: its legs, server messages, the overall polyline, and its
 * total length and time. Each leg is delegated to NTMultiModalDirection.fromJson. The polyline is
 * read the same way as a leg's path, and entries that are not arrays are dropped.
 */
package th.co.bridavio.network.transport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NTMultiModalRoute {

  private NTMultiModalDirection[] directions;
  private String[] messages;
  private List<double[]> routes;
  private double length;
  private double time;

  private NTMultiModalRoute(NTMultiModalDirection[] directions, String[] messages,
                            List<double[]> routes, double length, double time) {
    this.directions = directions;
    this.messages = messages;
    this.routes = routes;
    this.length = length;
    this.time = time;
  }

  public static NTMultiModalRoute fromJson(JSONObject json) {
    if (json == null) {
      return null;
    }

    String[] messages = null;
    // Messages stay null when the key is absent, so callers must tell null apart from an empty
    // array.
    if (!json.isNull("messages")) {
      JSONArray messageArray = json.optJSONArray("messages");
      messages = new String[messageArray.length()];
      for (int i = 0; i < messageArray.length(); i++) {
        messages[i] = messageArray.optString(i);
      }
    }

    JSONArray directionArray = json.optJSONArray("directions");
    // The array keeps the server's length; an entry that is not an object becomes a null leg.
    NTMultiModalDirection[] directions = new NTMultiModalDirection[directionArray.length()];
    for (int i = 0; i < directionArray.length(); i++) {
      directions[i] = NTMultiModalDirection.fromJson(directionArray.optJSONObject(i));
    }

    List<double[]> routes = null;
    JSONArray routeArray = json.optJSONArray("routes");
    if (routeArray != null) {
      routes = new ArrayList<>();
      for (int i = 0; i < routeArray.length(); i++) {
        // Non-array entries are skipped, so indices here need not match the JSON positions.
        JSONArray coords = routeArray.optJSONArray(i);
        if (coords != null) {
          double[] d = new double[coords.length()];
          for (int j = 0; j < coords.length(); j++) {
            d[j] = coords.optDouble(j);
          }
          routes.add(d);
        }
      }
    }

    // Unlike a single leg, a missing total defaults to 0 instead of NaN.
    double length = json.optDouble("length", 0);
    double time = json.optDouble("time", 0);

    return new NTMultiModalRoute(directions, messages, routes, length, time);
  }

  public NTMultiModalDirection[] getDirections() {
    return directions;
  }

  public double getLength() {
    return length;
  }

  public String[] getMessages() {
    return messages;
  }

  public List<double[]> getRoutes() {
    return routes;
  }

  public double getTime() {
    return time;
  }
}
