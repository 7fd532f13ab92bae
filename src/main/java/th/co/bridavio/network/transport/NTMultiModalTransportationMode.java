/*
 * Holds the mode names as lowercase string constants. It cannot be instantiated, and the private
 * constructor throws even when reached by reflection. Only eight of these names pass the
 * parameter's filter, while the three boat variants are folded into BOAT.
 */
package th.co.bridavio.network.transport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NTMultiModalTransportationMode {

  public static final String WALK = "walk";
  public static final String AIR = "air";
  public static final String BUS = "bus";
  public static final String MRT = "mrt";
  public static final String BTS = "bts";
  public static final String ARL = "arl";
  public static final String RAIL = "rail";
  public static final String BOAT = "boat";
  public static final String BMTA = "bmta";
  public static final String BRT = "brt";
  public static final String CHAOPHRAYA_BOAT = "chaophrayaboat";
  public static final String KHLONG_BOAT = "khlongboat";
  public static final String FERRY = "ferry";

  private NTMultiModalTransportationMode() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  /**
   * The annotation is kept only in source and lists no allowed values, so it marks intent without
   * checking anything.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode { }
}
