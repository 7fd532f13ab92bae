/* Stand-in for ArcGIS Runtime's Point (com.esri.arcgisruntime.geometry): x, y and an optional z in a spatial reference. */
package com.esri.arcgisruntime.geometry;

import java.util.Collections;
import java.util.List;

public class Point extends Geometry {
    private final double x;
    private final double y;
    private final double z;

    public Point(double x, double y) {
        this(x, y, Double.NaN, null);
    }

    public Point(double x, double y, SpatialReference spatialReference) {
        this(x, y, Double.NaN, spatialReference);
    }

    public Point(double x, double y, double z, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    List<Point> vertices() {
        return Collections.singletonList(this);
    }

    /**
     * Takes x and y from the given vertex but keeps this point's z, so projection carries z across
     * unchanged.
     */
    @Override
    Geometry withVertices(List<Point> vertices, SpatialReference spatialReference) {
        Point p = vertices.get(0);
        return new Point(p.x, p.y, z, spatialReference);
    }

    @Override
    public String toString() {
        return "Point[x=" + x + ", y=" + y + "]";
    }
}
