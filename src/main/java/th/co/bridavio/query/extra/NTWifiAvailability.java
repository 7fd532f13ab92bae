package th.co.bridavio.query.extra;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only int constants. The private constructor throws, so no instance or subclass can be
 * created.
 */
public class NTWifiAvailability {

    // Marks int values that hold one of the wifi availability constants
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    public final static int UNKNOWN = 0;
    public final static int AVAILABLE = 1;
    public final static int UNAVAILABLE = 2;

    private NTWifiAvailability() {
        throw new RuntimeException("Instantiation not allowed.");
    }
}
