/*
 * Constants choosing whether impedance is measured by distance or by time. The Mode annotation
 * restricts annotated parameters to these two at lint time.
 */
package th.co.bridavio.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An impedance mode constants.
 */
public final class NTImpedanceMode {

  private NTImpedanceMode() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  @StringDef({DISTANCE, TIME})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final String DISTANCE = "DISTANCE";
  public static final String TIME = "TIME";
}
