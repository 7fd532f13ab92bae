package th.co.bridavio.info.weather;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Information of weather search that gonna to be look for.<br>
 * {@link StringDef} = {@link #CURRENT} {@link #DAILY} {@link #THREE_HOURS} {@link #TIMESTAMP}
 */
public final class NTWeatherFrequency {

    /**
     * Information of weather search that gonna to be look for current date only, default value.
     */
    public static final String CURRENT = "current";

    /**
     * For daily of weather search's information range.
     */
    public static final String DAILY = "daily";

    /**
     * For every three hours weather search's information range.
     */
    public static final String THREE_HOURS = "3hours";

    /**
     * Information of weather search by timestamp.
     */
    public static final String TIMESTAMP = "timestamp";

    /****************************************************************
     * Mark: Init
     ***************************************************************/

    private NTWeatherFrequency() {
        // Throws even when called through reflection.
        throw new RuntimeException("Instantiation not allowed.");
    }

    /**
     * Source retention, so lint checks callers; setFrequency still maps unknown strings to CURRENT
     * at runtime.
     */
    @StringDef({CURRENT, DAILY, THREE_HOURS, TIMESTAMP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}

}
