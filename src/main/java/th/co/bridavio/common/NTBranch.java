/*
 * An immutable pair of English and local branch names. The constructor takes the English name
 * first.
 */
package th.co.bridavio.common;

public class NTBranch {
  private String englishName;
  private String localName;

  public NTBranch(String englishName, String localName) {
    this.englishName = englishName;
    this.localName = localName;
  }

  public String getEnglishName() {
    return englishName;
  }

  public String getLocalName() {
    return localName;
  }
}
