/*
 * Int constants for the two fuel search modes; the Mode annotation lets lint restrict
 * setSearchOption to these values. The class cannot be instantiated.
 */
package th.co.bridavio.info.fuel;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NTFuelSearchOption {

    public static final int SEARCH_BY_ADMINISTRATIVE = 0;
    public static final int SEARCH_BY_LOCATION = 1;

    private NTFuelSearchOption() {
        throw new RuntimeException("Instantiation not allowed.");
    }

    @IntDef({SEARCH_BY_ADMINISTRATIVE, SEARCH_BY_LOCATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}
}
