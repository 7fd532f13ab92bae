package th.co.bridavio.search.route;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains types of the Search Service along a route.
 */
public final class NTSearchType {

    /**
     * SOURCE retention means only lint checks the values. Nothing checks them at runtime, which is
     * why callers normalise unknown strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({NEARBY, CLOSEST})
    public @interface Mode {}

    /**
     * Throws even when reached through reflection.
     */
    private NTSearchType() { throw new RuntimeException("Instantiation not allowed."); }

    /**
     * Nearby search type.
     */
    public static final String NEARBY = "NEARBY";

    /**
     * Closest search type.
     */
    public static final String CLOSEST = "CLOSEST";
}
