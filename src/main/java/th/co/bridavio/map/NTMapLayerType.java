/*
 * Integer constants for the three layer kinds that NTMapPermissionResult assigns from layerType
 * text, with a source-only marker annotation.
 */
package th.co.bridavio.map;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NTMapLayerType {

    private NTMapLayerType() {
        throw new RuntimeException("Instantiation not allowed.");
    }

    public static final int TYPE_BASEMAP = 1;
    public static final int TYPE_IMAGERY = 2;
    public static final int TYPE_SPECIAL_LAYER = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }
}
