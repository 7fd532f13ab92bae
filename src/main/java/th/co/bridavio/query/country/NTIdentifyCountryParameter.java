/*
 * Holds the point whose country is looked up and turns it into the request body. toJson sends the
 * point's Y as lat and X as lon.
 */
package th.co.bridavio.query.country;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;

public class NTIdentifyCountryParameter extends NTParameter {
  private NTPoint point;

  /**
   * Creates an instance of parameter for Location/IdentifyCountry service.
   */
  public NTIdentifyCountryParameter(NTPoint point) {
    this.point = point;
  }

  public NTPoint getPoint() {
    return point;
  }

  @Override
  public JSONObject toJson() {
    JSONObject jsonObject = null;
    try {
      // org.json's put rejects NaN and infinite doubles with a JSONException. That exception is
      // swallowed here, so a non-finite coordinate makes toJson return null.
      jsonObject = new JSONObject().put("lat", point.getY()).put("lon", point.getX());
    } catch (JSONException ignore) {
    }
    return jsonObject;
  }
}
