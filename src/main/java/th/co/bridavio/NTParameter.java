package th.co.bridavio;

import org.json.JSONObject;

/**
 * An base class for service parameter.
 */
public abstract class NTParameter {
  /**
   * Each subclass writes its own fields into the JSON object that forms the request body.
   */
  public abstract JSONObject toJson();
}
