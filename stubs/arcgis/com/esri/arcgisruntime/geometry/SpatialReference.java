/* Stand-in for ArcGIS Runtime's SpatialReference (com.esri.arcgisruntime.geometry): a coordinate system known by its well-known id. */
package com.esri.arcgisruntime.geometry;

public final class SpatialReference {
    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getWkid() {
        return wkid;
    }

    /** Web Mercator under any of the ids it goes by. */
    boolean isWebMercator() {
        return wkid == 102100 || wkid == 3857 || wkid == 102113 || wkid == 900913;
    }

    boolean isWgs84() {
        return wkid == 4326;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpatialReference)) return false;
        SpatialReference other = (SpatialReference) o;
        return wkid == other.wkid || (isWebMercator() && other.isWebMercator());
    }

    @Override
    public int hashCode() {
        return isWebMercator() ? 3857 : wkid;
    }
}
