/*
 * Parses one opening-hours slot: 12-hour open and close times, plus a pipe-separated list of days
 * widened to long names through NTDayOfWeek. createInstance is the only way to create an instance,
 * and it returns null when no days are given. The raw time strings are kept next to the parsed
 * Time values, so callers still have the text when parsing fails.
 */
package th.co.bridavio.query.extra;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import th.co.bridavio.common.NTDayOfWeek;

public class NTOpeningTime {
    private Time openTime;
    private String openTimeString;
    private Time closeTime;
    private String closeTimeString;
    private String[] openDays;

    private NTOpeningTime(Time openTime, String openTimeString, Time closeTime, String closeTimeString, String[] openDays) {
        this.openTime = openTime;
        this.openTimeString = openTimeString;
        this.closeTime = closeTime;
        this.closeTimeString = closeTimeString;
        this.openDays = openDays;
    }

    static NTOpeningTime createInstance(String openTimeString, String closeTimeString, String openDaysString) {

        // Without any days the slot is treated as absent, even when both times are present.
        if (openDaysString == null || openDaysString.length() == 0) {
            return null;
        }

        Time openTime = null;
        Time closeTime = null;

        // The pattern expects text such as "08:30:00 PM"; with Locale.ENGLISH the AM/PM markers
        // are read in English whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);

        try {
            if (openTimeString != null && (openTimeString.length() > 0)) {
                Date openDate = format.parse(openTimeString);
                // The parsed Date has only a time of day, so the Time keeps the date part that the
                // parser defaults to and is meant to be read for its hours and minutes.
                openTime = new Time(openDate.getTime());
            }

            if (closeTimeString != null && (closeTimeString.length() > 0)) {
                Date closeDate = format.parse(closeTimeString);
                closeTime = new Time(closeDate.getTime());
            }
        } catch (ParseException e) {
            // An unparseable time leaves it and any time not yet parsed unset
        }

        // The pipe is escaped because split takes a regex, and trailing empty tokens are dropped,
        // so "Mon|Tue|" gives two days.
        String[] openDays = openDaysString.split("\\|");

        for (int i = 0; i < openDays.length; i++) {
            openDays[i] = NTDayOfWeek.mapShortDayToLongDay(openDays[i]);
        }

        return new NTOpeningTime(openTime, openTimeString, closeTime, closeTimeString, openDays);
    }

    public Time getCloseTime() {
        return closeTime;
    }

    public String getCloseTimeString() {
        return closeTimeString;
    }

    public String[] getOpenDays() {
        return openDays;
    }

    public Time getOpenTime() {
        return openTime;
    }

    public String getOpenTimeString() {
        return openTimeString;
    }
}
