package th.co.bridavio.common;

import th.co.bridavio.NTResult;

/**
 * A model that represents a point of interest.
 */
public class NTPoi extends NTResult {

  private NTAdministrative adminLevel1;
  private NTAdministrative adminLevel2;
  private NTAdministrative adminLevel3;
  private NTAdministrative adminLevel4;
  private NTBranch branch;
  private String categoryCode;
  private String country;
  /**
   * Boxed so that a missing distance can be stored as null.
   */
  private Double distance;
  private String houseNumber;
  private String englishName;
  private String localName;
  /**
   * Primitive, so it always holds a value, unlike distance.
   */
  private int order;
  private String nostraId;
  private String postcode;
  private String telephoneNumber;
  private String localCategoryCode;

  /**
   * Protected, so instances come from subclasses or this package. No argument is checked for null.
   */
  protected NTPoi(NTBranch branch, String categoryCode, String localCategoryCode, String country, Double distance, String houseNumber, String englishName, String localName, int order, String nostraId, String postcode, String telephoneNumber, NTAdministrative adminLevel1, NTAdministrative adminLevel2, NTAdministrative adminLevel3, NTAdministrative adminLevel4) {
    this.branch = branch;
    this.categoryCode = categoryCode;
    this.localCategoryCode = localCategoryCode;
    this.country = country;
    this.distance = distance;
    this.houseNumber = houseNumber;
    this.englishName = englishName;
    this.localName = localName;
    this.order = order;
    this.nostraId = nostraId;
    this.postcode = postcode;
    this.telephoneNumber = telephoneNumber;
    this.adminLevel1 = adminLevel1;
    this.adminLevel2 = adminLevel2;
    this.adminLevel3 = adminLevel3;
    this.adminLevel4 = adminLevel4;
  }

  public NTAdministrative getAdminLevel1() {
    return adminLevel1;
  }

  public NTAdministrative getAdminLevel2() {
    return adminLevel2;
  }

  public NTAdministrative getAdminLevel3() {
    return adminLevel3;
  }

  public NTAdministrative getAdminLevel4() {
    return adminLevel4;
  }

  /**
   * Returns branch.
   *
   * @return Branch of the point of interest.
   */
  public NTBranch getBranch() {
    return branch;
  }

  /**
   * Category code that specify Nostra category.
   *
   * @return Category code.
   */
  public String getCategoryCode() {
    return categoryCode;
  }

  /**
   * Returns country code.
   *
   * @return Country code of address.
   */
  public String getCountry() {
    return country;
  }

  /**
   * Returns distance from source point.
   *
   * @return Distance from source point, or NaN if the distance is absent.
   */
  public double getDistance() {
    // A null distance is reported as NaN rather than unboxed.
    return distance != null ? distance : Double.NaN;
  }

  public String getEnglishName() {
    return englishName;
  }

  public String getHouseNumber() {
    return houseNumber;
  }

  public String getLocalCategoryCode() {
    return localCategoryCode;
  }

  public String getLocalName() {
    return localName;
  }

  public String getNostraId() {
    return nostraId;
  }

  public int getOrder() {
    return order;
  }

  public String getPostcode() {
    return postcode;
  }

  public String getTelephoneNumber() {
    return telephoneNumber;
  }
}
