/*
 * Builds the country lookup result from the service's JSON reply. It returns null for a null reply
 * or for a reply that carries an errorMessage. Otherwise it reads the country from the code field
 * of the results object.
 */
package th.co.bridavio.query.country;

import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.util.JsonHelper;

public class NTIdentifyCountryResult extends NTResult {
  private String country;

  private NTIdentifyCountryResult(String country) {
    this.country = country;
  }

  public static NTIdentifyCountryResult fromJson(JSONObject result) {
    if (result == null) {
      return null;
    }

    // isNull is true both for a missing key and for a JSON null. So only a present, non-null
    // errorMessage rejects the reply.
    if (!result.isNull("errorMessage")) {
      return null;
    }

    final JSONObject resultObject = result.optJSONObject("results");
    String country = JsonHelper.optString(resultObject, "code");

    return new NTIdentifyCountryResult(country);
  }

  public String getCountry() {
    return country;
  }
}
