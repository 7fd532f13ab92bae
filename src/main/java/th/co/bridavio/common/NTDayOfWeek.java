/*
 * Constants naming the days of the week, with the Day annotation limiting annotated parameters to
 * them at lint time, plus a helper that expands two-letter day abbreviations into these constants.
 */
package th.co.bridavio.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A day of week String constant.
 */
public final class NTDayOfWeek {

  private NTDayOfWeek() {
    throw new RuntimeException("Instantiation not allowed.");
  }

  @StringDef({MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Day {
  }

  public static final String MONDAY = "MONDAY";
  public static final String TUESDAY = "TUESDAY";
  public static final String WEDNESDAY = "WEDNESDAY";
  public static final String THURSDAY = "THURSDAY";
  public static final String FRIDAY = "FRIDAY";
  public static final String SATURDAY = "SATURDAY";
  public static final String SUNDAY = "SUNDAY";

  /**
   * Matching ignores case, so "Sa" and "SA" both give SATURDAY, and null gives null. Any
   * unrecognised input comes back lowercased rather than as a constant: "Monday" returns "monday",
   * not MONDAY.
   */
  public static String mapShortDayToLongDay(String shortDay) {
    if (shortDay == null) {
      return null;
    }
    switch (shortDay.toLowerCase()) {
      case "mo":
        return NTDayOfWeek.MONDAY;
      case "tu":
        return NTDayOfWeek.TUESDAY;
      case "we":
        return NTDayOfWeek.WEDNESDAY;
      case "th":
        return NTDayOfWeek.THURSDAY;
      case "fr":
        return NTDayOfWeek.FRIDAY;
      case "sa":
        return NTDayOfWeek.SATURDAY;
      case "su":
        return NTDayOfWeek.SUNDAY;
      default:
        return shortDay.toLowerCase();
    }
  }
}
