/*
 * Holds the six sort-mode strings that NTDynamicContentParameter accepts and sends. Each is a sort
 * field and a direction joined by a hyphen.
 */
package th.co.bridavio.query.dynamic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Provide content sorting constants.
 */
public final class NTDynamicContentSorting {
  // ASC is ascending, DESC is descending
  public static final String DISTANCE_IN_ASCENDING = "distance-asc";
  public static final String DISTANCE_IN_DESCENDING = "distance-desc";
  public static final String NAME_IN_ASCENDING = "name-asc";
  public static final String NAME_IN_DESCENDING = "name-desc";
  public static final String TIME_IN_ASCENDING = "time-asc";
  public static final String TIME_IN_DESCENDING = "time-desc";

  /**
   * Throws even when called through reflection, so the class only carries constants.
   */
  private NTDynamicContentSorting() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  /**
   * A source-retention marker for String sort values in NTDynamicContentParameter. It is discarded
   * at compile time and checks nothing at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {}
}
