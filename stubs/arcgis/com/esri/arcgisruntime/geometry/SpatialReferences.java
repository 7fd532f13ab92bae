/* Stand-in for ArcGIS Runtime's SpatialReferences (com.esri.arcgisruntime.geometry): the two systems the app uses. */
package com.esri.arcgisruntime.geometry;

public final class SpatialReferences {
    private static final SpatialReference WGS84 = SpatialReference.create(4326);
    /** WGS 84 again, as a field: three callers read it so. */
    public static final SpatialReference wgs84 = WGS84;
    private static final SpatialReference WEB_MERCATOR = SpatialReference.create(3857);

    private SpatialReferences() {
    }

    public static SpatialReference getWgs84() {
        return WGS84;
    }

    public static SpatialReference getWebMercator() {
        return WEB_MERCATOR;
    }
}
