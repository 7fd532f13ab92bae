/* Stand-in for ArcGIS Runtime's Viewpoint (com.esri.arcgisruntime.mapping): what a map view shows, as a centre and scale or as an area. */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;

public class Viewpoint {
    public enum Type {
        CENTER_AND_SCALE, BOUNDING_GEOMETRY
    }

    private final Geometry targetGeometry;
    private final double targetScale;
    private final double rotation;

    /** An area to show; the view works out the scale. */
    public Viewpoint(Geometry area) {
        this(area, 0.0);
    }

    public Viewpoint(Geometry area, double rotation) {
        this.targetGeometry = area;
        this.targetScale = Double.NaN;
        this.rotation = rotation;
    }

    public Viewpoint(Point center, double scale) {
        this.targetGeometry = center;
        this.targetScale = scale;
        this.rotation = 0.0;
    }

    /** A WGS 84 centre, latitude first. */
    public Viewpoint(double latitude, double longitude, double scale) {
        this(new Point(longitude, latitude, SpatialReferences.getWgs84()), scale);
    }

    public Geometry getTargetGeometry() {
        return targetGeometry;
    }

    /** NaN for an area viewpoint. */
    public double getTargetScale() {
        return targetScale;
    }

    public double getRotation() {
        return rotation;
    }
}
