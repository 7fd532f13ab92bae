/*
 * Builds the JSON request body for road snapping from an array of sampled points and a routing
 * flag. The array is stored as given and read only when toJson runs. toJson turns each point into
 * an object with lat, lon, an optional time, speed and direction, and places that list under
 * "path" next to "forRouting".
 */
package th.co.bridavio.network.snapping;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;

public class NTRoadSnapParameter extends NTParameter {

  private NTRoadSnapPoint[] paths;
  private boolean useToContinueRouting = false;

  public NTRoadSnapParameter(NTRoadSnapPoint[] paths) {
    if (paths == null) {
      throw new IllegalArgumentException("paths cannot be null.");
    }
    this.paths = paths;
  }

  public NTRoadSnapPoint[] getPaths() {
    return paths;
  }

  public boolean isUseToContinueRouting() {
    return useToContinueRouting;
  }

  public void setUseToContinueRouting(boolean useToContinueRouting) {
    this.useToContinueRouting = useToContinueRouting;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = null;
    try {
      JSONArray pathArray = new JSONArray();
      for (NTRoadSnapPoint p : paths) {
        JSONObject point = new JSONObject();
        // Latitude is taken from the point's y and longitude from its x.
        point.put("lat", p.getPoint().getY());
        point.put("lon", p.getPoint().getX());
        if (p.getDateTime() != null) {
          // Each point gets its own formatter, which uses the JVM default time zone.
          point.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(p.getDateTime()));
        }
        // These are boxed values, so put(String, Object) is chosen, and org.json drops the key
        // when the value is null.
        point.put("speed", p.getSpeed());
        point.put("direction", p.getDirection());
        pathArray.put(point);
      }
      json = new JSONObject()
          .put("path", pathArray)
          .put("forRouting", useToContinueRouting);
    } catch (JSONException e) {
      // org.json rejects NaN or infinite numbers with a JSONException, which is rethrown here.
      throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
    }
    return json;
  }
}
