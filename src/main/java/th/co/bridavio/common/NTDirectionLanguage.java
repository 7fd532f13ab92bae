/*
 * Language code constants for directions. The Mode annotation restricts annotated parameters to
 * ENGLISH and THAI, checked only at lint time.
 */
package th.co.bridavio.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A language direction String constant.
 */
public final class NTDirectionLanguage {

  private NTDirectionLanguage() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  @StringDef({ENGLISH, THAI})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final String ENGLISH = "EN";
  public static final String THAI = "TH";
}
