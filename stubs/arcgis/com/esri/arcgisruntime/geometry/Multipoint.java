/* Stand-in for ArcGIS Runtime's Multipoint (com.esri.arcgisruntime.geometry): an unordered set of points. */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Multipoint extends Geometry {
    private final List<Point> points = new ArrayList<>();

    public Multipoint(Iterable<Point> points) {
        this(points, spatialReferenceOf(points));
    }

    public Multipoint(Iterable<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        for (Point p : points) {
            this.points.add(new Point(p.getX(), p.getY(), p.getZ(), spatialReference));
        }
    }

    /**
     * A read-only List here, where ArcGIS Runtime returns an ImmutablePointCollection.
     */
    public List<Point> getPoints() {
        return Collections.unmodifiableList(points);
    }

    @Override
    List<Point> vertices() {
        return points;
    }

    @Override
    Geometry withVertices(List<Point> vertices, SpatialReference spatialReference) {
        return new Multipoint(vertices, spatialReference);
    }

    static SpatialReference spatialReferenceOf(Iterable<Point> points) {
        if (points instanceof PointCollection) {
            return ((PointCollection) points).getSpatialReference();
        }
        for (Point p : points) {
            return p.getSpatialReference();
        }
        return null;
    }
}
