/*
 * Describes one dynamic content item parsed from an element of the FindDMC results array. fromJson
 * reads the flat string fields by key and groups the Info and Info2 text pairs into NTPoiInfo
 * objects. It also splits the pipe-separated tag strings into arrays, builds an NTEffectRadius
 * from a radius and an RGB string, and turns Latitude and Longitude into an NTPoint. The
 * constructor only stores what fromJson hands it, and the getters return the stored values as they
 * are.
 */
package th.co.bridavio.query.dynamic;

import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.JsonHelper;

public class NTDynamicContentResult extends NTResult {
  /**
   * Each tag array is null when its Tag_E or Tag_L string is null or empty. Otherwise it holds the
   * parts between | characters.
   */
  private String[] englishTags;
  private String[] localTags;
  private String email;
  private String endDateTime;
  private String englishName;
  private String localName;
  private String icon;
  /**
   * Each NTPoiInfo is null when its local text (Info_L or Info2_L) is null, whatever the English
   * text holds.
   */
  private NTPoiInfo info;
  private NTPoiInfo additionalInfo;
  private String mapIcon;
  private String mediaThumbnailUrl;
  private String mediaUrl;
  private String nostraId;
  /**
   * Built from Latitude and Longitude, each of which defaults to 0.0. A missing coordinate
   * therefore shows up as 0 rather than as a null point.
   */
  private NTPoint point;
  /**
   * Null when EffectRadiusColor is missing or is not three integers from 0 to 255.
   */
  private NTEffectRadius effectRadius;
  private String englishAddress;
  private String localAddress;
  private String englishDetail;
  private String localDetail;
  private String sourceLogo;
  private String sourceName;
  private String sourceUrl;
  private String startDateTime;
  private String telephoneNumber;
  private String updateDate;
  private String website;

  /**
   * Stores each argument unchanged; telNo goes into telephoneNumber. The parameter order differs
   * from the field order, so any caller must follow this parameter list exactly.
   */
  protected NTDynamicContentResult(String englishAddress, String localAddress,
                                   String englishDetail, String localDetail, String email,
                                   String startDateTime, String endDateTime, String icon,
                                   String mapIcon, String mediaThumbnailUrl, String mediaUrl,
                                   String englishName, String localName, String nostraId,
                                   String sourceLogo, String sourceName,
                                   String sourceUrl, String[] englishTags, String[] localTags,
                                   String telNo, String updateDate, String website,
                                   NTPoiInfo info, NTPoiInfo additionalInfo,
                                   NTEffectRadius effectRadius,
                                   NTPoint point) {
    this.englishAddress = englishAddress;
    this.localAddress = localAddress;
    this.englishDetail = englishDetail;
    this.localDetail = localDetail;
    this.email = email;
    this.endDateTime = endDateTime;
    this.icon = icon;
    this.mapIcon = mapIcon;
    this.mediaThumbnailUrl = mediaThumbnailUrl;
    this.mediaUrl = mediaUrl;
    this.englishName = englishName;
    this.localName = localName;
    this.nostraId = nostraId;
    this.sourceLogo = sourceLogo;
    this.sourceName = sourceName;
    this.sourceUrl = sourceUrl;
    this.startDateTime = startDateTime;
    this.englishTags = englishTags;
    this.localTags = localTags;
    this.telephoneNumber = telNo;
    this.updateDate = updateDate;
    this.website = website;
    this.info = info;
    this.additionalInfo = additionalInfo;
    this.effectRadius = effectRadius;
    this.point = point;
  }

  /**
   * Reads one element's keys. The checks for a null reply and an errorMessage happen on the whole
   * reply in NTDynamicContentResultSet.fromJson before this is called.
   */
  public static NTDynamicContentResult fromJson(JSONObject resultObj) {
    String englishAddress = JsonHelper.getString(resultObj, "Address_E");
    String localAddress = JsonHelper.getString(resultObj, "Address_L");
    String englishDetail = JsonHelper.getString(resultObj, "Detail_E");
    String localDetail = JsonHelper.getString(resultObj, "Detail_L");
    String email = JsonHelper.getString(resultObj, "Email");
    String startDateTime = JsonHelper.getString(resultObj, "StartDateTime");
    String endDateTime = JsonHelper.getString(resultObj, "EndDateTime");
    String updateDate = JsonHelper.getString(resultObj, "UpdateDate");

    String icon = JsonHelper.getString(resultObj, "Icon");
    String mapIcon = JsonHelper.getString(resultObj, "MapIcon");
    String mediaThumbnailUrl = JsonHelper.getString(resultObj, "MediaThumbURL");
    String mediaUrl = JsonHelper.getString(resultObj, "MediaURL");
    String englishName = JsonHelper.getString(resultObj, "Name_E");
    String localName = JsonHelper.getString(resultObj, "Name_L");
    String nostraId = JsonHelper.getString(resultObj, "Nostraid");
    String sourceLogo = JsonHelper.getString(resultObj, "SrcLogo");
    String sourceName = JsonHelper.getString(resultObj, "SrcName");
    String sourceUrl = JsonHelper.getString(resultObj, "SrcURL");
    // Tags arrive as single pipe-separated strings and are split further down.
    String englishTags = JsonHelper.getString(resultObj, "Tag_E");
    String localTags = JsonHelper.getString(resultObj, "Tag_L");
    String telNo = JsonHelper.getString(resultObj, "TelNo");
    String website = JsonHelper.getString(resultObj, "Website");
    String infoLocal = JsonHelper.getString(resultObj, "Info_L");
    String infoEnglish = JsonHelper.getString(resultObj, "Info_E");
    // Only the local text decides whether an NTPoiInfo is built, so the English text inside it may
    // be null.
    NTPoiInfo info = infoLocal != null ? new NTPoiInfo(infoLocal, infoEnglish) : null;
    String info2Local = JsonHelper.getString(resultObj, "Info2_L");
    String info2English = JsonHelper.getString(resultObj, "Info2_E");
    NTPoiInfo additionalInfo =
        info2Local != null ? new NTPoiInfo(info2Local, info2English) : null;

    // split takes a regex, which is why the pipe is escaped. "food|cafe" gives ["food", "cafe"],
    // and "food||cafe" gives ["food", "", "cafe"]. Trailing empty parts are dropped, so "food|"
    // gives ["food"].
    String[] englishTagArray = (englishTags != null && englishTags.length() != 0) ? englishTags.split("\\|") : null;
    String[] localTagArray = (localTags != null && localTags.length() != 0) ? localTags.split("\\|") : null;
    // The radius comes from JsonHelper.nonNullDouble, and the colour is an "r,g,b" string. If the
    // colour can't be parsed, the whole NTEffectRadius is null and the radius is dropped with it.
    NTEffectRadius effectRadius = NTEffectRadius.createInstance(JsonHelper.nonNullDouble(resultObj, "EffectRadius"),
        JsonHelper.getString(resultObj, "EffectRadiusColor"));
    // optDouble returns the 0.0 default both for a missing key and for a value that can't be read
    // as a number.
    double latitude = resultObj.optDouble("Latitude", 0.0);
    double longitude = resultObj.optDouble("Longitude", 0.0);
    // NTPoint takes longitude first, as X. This matches NTIdentifyCountryParameter, which sends Y
    // as lat and X as lon.
    NTPoint point = new NTPoint(longitude, latitude);

    return new NTDynamicContentResult(englishAddress, localAddress, englishDetail,
        localDetail, email, startDateTime, endDateTime, icon, mapIcon, mediaThumbnailUrl, mediaUrl,
        englishName, localName, nostraId, sourceLogo, sourceName, sourceUrl, englishTagArray,
        localTagArray, telNo, updateDate,
        website, info, additionalInfo, effectRadius, point);
  }

  /**
   * @return More information of POI
   */
  public NTPoiInfo getAdditionalInfo() {
    // Built from Info2_L and Info2_E. It is null when Info2_L is null.
    return additionalInfo;
  }

  /**
   * @return Content effective radius
   */
  public NTEffectRadius getEffectRadius() {
    return effectRadius;
  }

  /**
   * @return Content Email address
   */
  public String getEmail() {
    return email;
  }

  /**
   * @return Content end date
   */
  public String getEndDateTime() {
    return endDateTime;
  }

  /**
   * @return English address
   */
  public String getEnglishAddress() {
    return englishAddress;
  }

  /**
   * @return English short detail of content
   */
  public String getEnglishDetail() {
    return englishDetail;
  }

  /**
   * @return English of content name
   */
  public String getEnglishName() {
    return englishName;
  }

  /**
   * @return English tag of content
   */
  public String[] getEnglishTags() {
    // Returns the stored array itself, so changes made by the caller show in this result. It may
    // be null.
    return englishTags;
  }

  /**
   * @return Content icon
   */
  public String getIcon() {
    return icon;
  }

  /**
   * @return POI information
   */
  public NTPoiInfo getInfo() {
    // Built from Info_L and Info_E. It is null when Info_L is null.
    return info;
  }

  /**
   * @return Local address
   */
  public String getLocalAddress() {
    return localAddress;
  }

  /**
   * @return Local short detail of content
   */
  public String getLocalDetail() {
    return localDetail;
  }

  /**
   * @return Local content name
   */
  public String getLocalName() {
    return localName;
  }

  /**
   * @return Local tag of content
   */
  public String[] getLocalTags() {
    // Same rules as getEnglishTags: it returns the stored array or null.
    return localTags;
  }

  /**
   * @return Content map icon
   */
  public String getMapIcon() {
    return mapIcon;
  }

  /**
   * @return Point of Interest thumbnail (small image)
   */
  public String getMediaThumbnailUrl() {
    return mediaThumbnailUrl;
  }

  /**
   * @return Point of Interest image
   */
  public String getMediaUrl() {
    return mediaUrl;
  }

  /**
   * @return Content id
   */
  public String getNostraId() {
    // Read from the Nostraid key of the result element.
    return nostraId;
  }

  /**
   * @return Content location
   */
  public NTPoint getPoint() {
    return point;
  }

  /**
   * @return Content Source thumbnail (Small image)
   */
  public String getSourceLogo() {
    return sourceLogo;
  }

  /**
   * @return Content Source name
   */
  public String getSourceName() {
    return sourceName;
  }

  /**
   * @return Content Source link
   */
  public String getSourceUrl() {
    return sourceUrl;
  }

  /**
   * @return Content start date
   */
  public String getStartDateTime() {
    return startDateTime;
  }

  /**
   * @return Content contact phone number
   */
  public String getTelephoneNumber() {
    // Read from the TelNo key of the result element.
    return telephoneNumber;
  }

  /**
   * @return Content Edit date
   */
  public String getUpdateDate() {
    return updateDate;
  }

  /**
   * @return Content website
   */
  public String getWebsite() {
    return website;
  }
}
