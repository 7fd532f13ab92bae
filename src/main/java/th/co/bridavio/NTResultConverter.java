package th.co.bridavio;

import org.json.JSONObject;

/**
 * An interface for converting JSONObject to NTResult object.
 * @param <T> Type of result
 */
public interface NTResultConverter<T extends NTResult> {
  /**
   * Called only for a 200 response, with the body already parsed into a JSONObject.
   */
  T convertResult(JSONObject response);
}
