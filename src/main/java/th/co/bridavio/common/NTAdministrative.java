/*
 * Holds the code and the English and local names of an administrative unit. Each constructor fills
 * a different subset of these, and fields it does not set stay null, so any getter may return
 * null.
 */
package th.co.bridavio.common;

public class NTAdministrative {
  private String code;
  private String englishName;
  private String localName;


  public NTAdministrative(String code) {
    this.code = code;
  }

  public NTAdministrative(String localName, String englishName) {
    this.localName = localName;
    this.englishName = englishName;
  }

  public NTAdministrative(String code, String localName, String englishName) {
    this.code = code;
    this.localName = localName;
    this.englishName = englishName;
  }

  public String getCode() {
    return code;
  }

  public String getEnglishName() {
    return englishName;
  }

  public String getLocalName() {
    return localName;
  }
}
