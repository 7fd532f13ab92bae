/* Stand-in for ArcGIS Runtime's Geometry (com.esri.arcgisruntime.geometry): the base of the geometry classes, holding their spatial reference. */
package com.esri.arcgisruntime.geometry;

import java.util.List;

public abstract class Geometry {
    private final SpatialReference spatialReference;

    Geometry(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /** The smallest envelope that holds every vertex. */
    public Envelope getExtent() {
        double xMin = Double.NaN, yMin = Double.NaN, xMax = Double.NaN, yMax = Double.NaN;
        for (Point p : vertices()) {
            xMin = Double.isNaN(xMin) ? p.getX() : Math.min(xMin, p.getX());
            yMin = Double.isNaN(yMin) ? p.getY() : Math.min(yMin, p.getY());
            xMax = Double.isNaN(xMax) ? p.getX() : Math.max(xMax, p.getX());
            yMax = Double.isNaN(yMax) ? p.getY() : Math.max(yMax, p.getY());
        }
        return new Envelope(xMin, yMin, xMax, yMax, spatialReference);
    }

    /** True when it has no vertex. */
    public boolean isEmpty() {
        return vertices().isEmpty();
    }

    /** Every vertex, in order; the geometry engine works on these. */
    abstract List<Point> vertices();

    /** The same kind of geometry over other vertices, in another spatial reference. */
    abstract Geometry withVertices(List<Point> vertices, SpatialReference spatialReference);
}
