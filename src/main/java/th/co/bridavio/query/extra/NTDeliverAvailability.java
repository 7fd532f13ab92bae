/*
 * Integer codes for whether delivery is available, kept as constants on a class that cannot be
 * instantiated.
 */
package th.co.bridavio.query.extra;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class that represents deliver availability.
 *
 */
public final class NTDeliverAvailability {
    public final static int UNKNOWN = 0;
    public final static int HAS_DELIVER = 1;
    public final static int NO_DELIVER = 2;

    private NTDeliverAvailability() {
        throw new RuntimeException("Instantiation not allowed.");
    }

    /**
     * Source retention only, so the compiler discards this marker and no runtime check ties it to
     * the codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}
}
