package th.co.bridavio.network.facility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Plain string constants. setTravelDirection matches them case-insensitively and maps anything
 * else to TO_FACILITY.
 */
public final class NTFacilityDirection {
    public static final String TO_FACILITY = "TOFACILITY";
    public static final String FROM_FACILITY = "FROMFACILITY";

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private NTFacilityDirection() {
        throw new RuntimeException("Instantiation not allowed.");
    }

    /**
     * Specifies the direction of travel between the facilities and the incidents.
     *
     * @see NTClosestFacilityParameter for using this type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }
}
