package th.co.bridavio.share.link;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains types of link type.
 */
public final class NTShortLinkType {

    /**
     * SOURCE retention means only lint checks the values. SEARCH is sent as "SEARCH_BY_KEYWORD",
     * not as its constant name.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PIN, SEARCH, ROUTE})
    public @interface Mode {}

    /**
     * Throws even when reached through reflection.
     */
    private NTShortLinkType() { throw new RuntimeException("Instantiation not allowed."); }

    /**
     * Shares a pin.
     */
    public static final String PIN = "PIN";

    /**
     * Shares a keyword.
     */
    public static final String SEARCH = "SEARCH_BY_KEYWORD";

    /**
     * Shares a route.
     */
    public static final String ROUTE = "ROUTE";

}
