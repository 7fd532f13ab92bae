/*
 * Single-letter language selectors for English or local names. The Mode annotation restricts
 * annotated parameters to these values during lint checks.
 */
package th.co.bridavio.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A language String constant.
 */
public final class NTLanguage {

  private NTLanguage() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  @StringDef({ENGLISH, LOCAL})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final String ENGLISH = "E";
  public static final String LOCAL = "L";
}
