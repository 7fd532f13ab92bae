/* Stand-in for ArcGIS Runtime's Polyline (com.esri.arcgisruntime.geometry): one path of connected points. */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Geometry {
    private final List<Point> points = new ArrayList<>();

    public Polyline(PointCollection points) {
        this(points, points.getSpatialReference());
    }

    /**
     * Stamps every vertex with this spatial reference, keeping coordinates and z unchanged.
     */
    private Polyline(List<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        for (Point p : points) {
            this.points.add(new Point(p.getX(), p.getY(), p.getZ(), spatialReference));
        }
    }

    @Override
    List<Point> vertices() {
        return points;
    }

    @Override
    Geometry withVertices(List<Point> vertices, SpatialReference spatialReference) {
        return new Polyline(vertices, spatialReference);
    }
}
