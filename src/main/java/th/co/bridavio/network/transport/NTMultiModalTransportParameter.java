/*
 * Builds the request for a multimodal route from a list of stops, the allowed travel modes and a
 * language code. Modes given to the constructor are normalised to the supported set. toJson then
 * sends the stops as a JSON array encoded into a string, the modes as one comma-separated string,
 * and the language.
 */
package th.co.bridavio.network.transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.network.NTLocation;

public class NTMultiModalTransportParameter extends NTParameter {

  private NTLocation[] stops;
  private String[] mode;
  /**
   * Only "E" or "L" is stored here: setLanguage maps any input other than "E" to "L".
   */
  private String language = "L";

  public NTMultiModalTransportParameter(NTLocation[] stops, String[] mode) {
    this.stops = stops;
    this.mode = filterInputMode(mode);
  }

  /**
   * Drops null and empty entries and folds the three boat variants into BOAT. It keeps only the
   * eight listed modes, each once, in first-seen order. For example,
   * {"ferry","bus","khlongboat","walk"} becomes {"boat","bus"}, since WALK and BRT are not in the
   * list.
   */
  private String[] filterInputMode(String[] modes) {
    List list = Arrays.asList(NTMultiModalTransportationMode.AIR,
        NTMultiModalTransportationMode.BUS,
        NTMultiModalTransportationMode.MRT,
        NTMultiModalTransportationMode.BTS,
        NTMultiModalTransportationMode.ARL,
        NTMultiModalTransportationMode.RAIL,
        NTMultiModalTransportationMode.BOAT,
        NTMultiModalTransportationMode.BMTA);
    List<String> result = new ArrayList<>();
    for (String m : modes) {
      if (m == null || m.isEmpty()) {
        continue;
      }
      if (m.equals(NTMultiModalTransportationMode.CHAOPHRAYA_BOAT) ||
          m.equals(NTMultiModalTransportationMode.KHLONG_BOAT) ||
          m.equals(NTMultiModalTransportationMode.FERRY)) {
        m = NTMultiModalTransportationMode.BOAT;
      }
      if (list.contains(m) && !result.contains(m)) {
        result.add(m);
      }
    }
    return result.toArray(new String[result.size()]);
  }

  public String getLanguage() {
    return language;
  }

  public String[] getMode() {
    return mode;
  }

  public NTLocation[] getStops() {
    return stops;
  }

  public void setLanguage(String lang) {
    // The match ignores case, so "e" also selects English.
    if (lang.equalsIgnoreCase("E")) {
      language = "E";
    } else {
      language = "L";
    }
  }

  /**
   * The array is stored as given, without the normalisation the constructor applies.
   */
  public void setMode(@NTMultiModalTransportationMode.Mode String[] mode) {
    this.mode = mode;
  }

  public void setStops(NTLocation[] stops) {
    this.stops = stops;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = null;
    try {
      JSONArray stopArray = null;
      if (stops != null) {
        stopArray = new JSONArray();
        for (NTLocation s : stops) {
          // A null stop becomes a JSON null, so positions in the stop list are kept.
          stopArray.put(s == null ? null : new JSONObject()
              .put("name", s.getName())
              .put("lat", s.getLatitude())
              .put("lon", s.getLongitude()));
        }
      }

      StringBuilder sb = new StringBuilder();
      if (mode != null) {
        // Joins the modes with commas and no trailing comma: {"boat","bus"} gives "boat,bus", and
        // an empty or null array gives "".
        for (int i = 0; i < mode.length; i++) {
          sb.append(mode[i]);
          if (i < mode.length - 1) {
            sb.append(",");
          }
        }
      }

      json = new JSONObject()
          .put("stops", stopArray != null ? stopArray.toString() : null)
          .put("mode", sb.toString())
          .put("lang", language);
    } catch (JSONException e) {
      // Thrown when a stop's latitude or longitude is NaN or infinite.
      throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
    }
    return json;
  }
}
