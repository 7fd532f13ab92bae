/*
 * Holds a local and an English text pair. Only classes in this package can create one, as
 * NTDynamicContentResult does for Info and Info2.
 */
package th.co.bridavio.query.dynamic;

public class NTPoiInfo {
  private String localInfo;
  private String englishInfo;

  NTPoiInfo(String localInfo, String englishInfo) {
    this.localInfo = localInfo;
    this.englishInfo = englishInfo;
  }

  public String getEnglishInfo() {
    return englishInfo;
  }

  public String getLocalInfo() {
    return localInfo;
  }
}
