/*
 * Describes one entry of the dynamic content layer list. fromJson copies the layer id, the local
 * and English names and the expiry date out of one list element, and returns null when given a
 * null element. NTDynamicContentListResultSet calls it once for each element of the results array.
 */
package th.co.bridavio.query.dynamic;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

public class NTDynamicContentListResult {
  private String englishName;
  private String expirationDate;
  private String layerId;
  private String localName;

  /**
   * The constructor is private, so instances come only from fromJson.
   */
  private NTDynamicContentListResult(String layerId, String localName, String englishName,
                                     String expirationDate) {
    this.layerId = layerId;
    this.localName = localName;
    this.englishName = englishName;
    this.expirationDate = expirationDate;
  }

  public static NTDynamicContentListResult fromJson(JSONObject result) {
    if (result == null) {
      return null;
    }

    String layerId = JsonHelper.optString(result, "lyrID");
    String localName = JsonHelper.optString(result, "name_L");
    String englishName = JsonHelper.optString(result, "name_E");
    // The expiry date stays the string the service sent; no date parsing happens here.
    String expirationDate = JsonHelper.getString(result, "expireDate");

    return new NTDynamicContentListResult(layerId, localName, englishName, expirationDate);
  }

  public String getEnglishName() {
    return englishName;
  }

  public String getExpirationDate() {
    return expirationDate;
  }

  public String getLayerId() {
    return layerId;
  }

  public String getLocalName() {
    return localName;
  }
}
