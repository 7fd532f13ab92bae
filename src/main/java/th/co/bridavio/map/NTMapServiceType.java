package th.co.bridavio.map;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This is a list of map service type may or may not be used in {@link NTMapPermissionResult}
 */
public final class NTMapServiceType {

    private NTMapServiceType() {
        throw new RuntimeException("Instantiation not allowed.");
    }

    /**
     * NTMapPermissionResult never assigns UNKNOWN or OPEN_STREET_MAP, because unrecognised types
     * become DYNAMIC_MAP_SERVICE there.
     */
    public static final int UNKNOWN = -1;
    public static final int TILED_MAP_SERVICE = 1;
    public static final int DYNAMIC_MAP_SERVICE = 2;
    public static final int FEATURE_SERVICE = 3;
    public static final int WEB_MAP_SERVICE = 4;
    public static final int OPEN_STREET_MAP = 5;
    public static final int VECTOR_TILED_MAP_SERVICE = 6;

    /**
     * Source-only marker for int fields holding these constants; nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }
}
