/*
 * Holds the request settings for a dynamic content search: a layer id and a centre point, plus
 * radius, sort mode, page size and page number, each with a default. The setters clamp the numbers
 * and normalise the sort mode. toJson writes every setting under the service's request keys, and
 * that is the only thing the service classes call on it.
 */
package th.co.bridavio.query.dynamic;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;

public class NTDynamicContentParameter extends NTParameter {
  private String layerId;
  private double latitude;
  private double longitude;
  /**
   * The defaults apply until a setter runs: radius 1, sort name-desc, 10 results per page and page
   * 1.
   */
  private int radius = 1;
  private String sortBy = NTDynamicContentSorting.NAME_IN_DESCENDING;
  private int numberOfResult = 10;
  private int pageNumber = 1;

  public NTDynamicContentParameter(String layerId, double latitude, double longitude) {
    this.layerId = layerId;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  /**
   * @return Layer id
   */
  public String getLayerId() {
    return layerId;
  }

  public double getLongitude() {
    return longitude;
  }

  public int getNumberOfResult() {
    return numberOfResult;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  /**
   * @return Radius to filter results by
   */
  public int getRadius() {
    return radius;
  }

  /**
   * @return Sorting mode
   */
  @NTDynamicContentSorting.Mode
  public String getSortBy() {
    return sortBy;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLayerId(String layerId) {
    this.layerId = layerId;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setNumberOfResult(int numberOfResult) {
    // Values below 1 become 1, so 0 or -5 gives 1. There is no upper bound.
    this.numberOfResult = Math.max(1, numberOfResult);
  }

  public void setPageNumber(int page) {
    // Page numbers start at 1, so 0 or a negative page is raised to 1.
    this.pageNumber = Math.max(1, page);
  }

  /**
   * @param radius Radius to filter service results by, clamped to the range 1 to 10, default
   *               value is 1
   */
  public void setRadius(int radius) {
    // Clamps the value into 1 to 10. For example, 0 gives 1, 15 gives 10, and 7 stays 7.
    this.radius = radius < 1 ? 1 : radius > 10 ? 10 : radius;
  }

  /**
   * @param sort Mode to sort service results by
   */
  public void setSortBy(@NTDynamicContentSorting.Mode String sort) {
    // Matches case-insensitively against each constant in turn and stores the matching constant.
    // For example, "NAME-ASC" is stored as name-asc. Anything that matches none of them, such as
    // "closest", falls back to distance-asc, not to the name-desc default. A null argument throws
    // NullPointerException from equalsIgnoreCase.
    this.sortBy = sort.equalsIgnoreCase(NTDynamicContentSorting.DISTANCE_IN_DESCENDING)
        ? NTDynamicContentSorting.DISTANCE_IN_DESCENDING
        : sort.equalsIgnoreCase(NTDynamicContentSorting.NAME_IN_ASCENDING)
        ? NTDynamicContentSorting.NAME_IN_ASCENDING
        : sort.equalsIgnoreCase(NTDynamicContentSorting.NAME_IN_DESCENDING)
        ? NTDynamicContentSorting.NAME_IN_DESCENDING
        : sort.equalsIgnoreCase(NTDynamicContentSorting.TIME_IN_ASCENDING)
        ? NTDynamicContentSorting.TIME_IN_ASCENDING
        : sort.equalsIgnoreCase(NTDynamicContentSorting.TIME_IN_DESCENDING)
        ? NTDynamicContentSorting.TIME_IN_DESCENDING
        : NTDynamicContentSorting.DISTANCE_IN_ASCENDING;
  }

  @Override
  public JSONObject toJson() {
    JSONObject jsonObject = null;

    try {
      // The sort mode is lower-cased before sending. The constants are already lower-case, so the
      // value sent equals what getSortBy returns.
      jsonObject = new JSONObject().put("lyrID", layerId)
          .put("lat", latitude)
          .put("lon", longitude)
          .put("radius", radius)
          .put("sort", sortBy != null ? sortBy.toLowerCase() : null)
          .put("numReturn", numberOfResult)
          .put("pageNumber", pageNumber);
    } catch (JSONException e) {
      // org.json rejects NaN and infinite doubles with a JSONException. A non-finite latitude or
      // longitude therefore surfaces here as an IllegalArgumentException that wraps the cause.
      throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
    }

    return jsonObject;
  }
}
