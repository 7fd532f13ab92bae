package th.co.bridavio.query.extra;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only int constants. The private constructor throws, so no instance can be made, not even
 * through reflection.
 */
public final class NTParkingAvailability {

    // Marks int values that hold one of the parking availability constants
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    public final static int UNKNOWN = 0;
    public final static int HAS_PARKING = 1;
    public final static int NO_PARKING = 2;

    private NTParkingAvailability() {
        throw new RuntimeException("Instantiation not allowed.");
    }


}
