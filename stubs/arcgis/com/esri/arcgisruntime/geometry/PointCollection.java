/* Stand-in for ArcGIS Runtime's PointCollection (com.esri.arcgisruntime.geometry): a growable list of points in one spatial reference. */
package com.esri.arcgisruntime.geometry;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class PointCollection extends AbstractList<Point> {
    private final List<Point> points = new ArrayList<>();
    private final SpatialReference spatialReference;

    public PointCollection(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public void add(double x, double y) {
        points.add(new Point(x, y, spatialReference));
    }

    /** A point without a spatial reference takes the collection's. */
    @Override
    public void add(int index, Point point) {
        points.add(index, point.getSpatialReference() == null
                ? new Point(point.getX(), point.getY(), point.getZ(), spatialReference) : point);
    }

    @Override
    public Point get(int index) {
        return points.get(index);
    }

    @Override
    public Point set(int index, Point point) {
        return points.set(index, point);
    }

    @Override
    public Point remove(int index) {
        return points.remove(index);
    }

    @Override
    public int size() {
        return points.size();
    }
}
