/*
 * Two-letter country code constants. The Mode annotation lists only THAILAND, LAOS and MYANMAR, so
 * a parameter annotated with Mode is lint-checked against those three alone. Because of SOURCE
 * retention, nothing is checked at runtime.
 */
package th.co.bridavio.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A country identifier constant.
 */
public final class NTCountry {

  /**
   * Throwing here also stops instantiation through reflection, not just from outside code.
   */
  private NTCountry() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  @StringDef({THAILAND, LAOS, MYANMAR})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final String THAILAND = "TH";
  public static final String LAOS = "LA";
  public static final String MYANMAR = "MM";
  public static final String SINGAPORE = "SG";
  public static final String MALAYSIA = "MY";
  public static final String INDONESIA = "ID";
  public static final String VIETNAM = "VN";
  public static final String CAMBODIA = "KH";
  public static final String BRUNEI = "BN";
  public static final String PHILIPPINES = "PH";
}
