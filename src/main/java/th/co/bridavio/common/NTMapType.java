/*
 * Map type name constants for standard street, high-definition street and imagery maps. Annotated
 * parameters are restricted to them at lint time.
 */
package th.co.bridavio.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A map type constants.
 */
public final class NTMapType {

  private NTMapType() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  @StringDef({STREET_MAP, STREET_MAP_HD, IMAGERY})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final String STREET_MAP = "STREETMAP";
  public static final String STREET_MAP_HD = "STREETMAPHD";
  public static final String IMAGERY = "IMAGERY";
}
