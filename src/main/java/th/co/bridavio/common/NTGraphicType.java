/*
 * Graphic type name constants. The Mode annotation covers all four, including UNKNOWN, and is
 * checked only by lint.
 */
package th.co.bridavio.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A graphic type constants.
 */
public final class NTGraphicType {

  private NTGraphicType() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  @StringDef({POINT, LINE, POLYGON, UNKNOWN})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final String POINT = "POINT";
  public static final String LINE = "LINE";
  public static final String POLYGON = "POLYGON";
  public static final String UNKNOWN = "";
}
