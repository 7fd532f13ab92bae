/* Stand-in for ArcGIS Runtime's Envelope (com.esri.arcgisruntime.geometry): an axis-aligned rectangle. */
package com.esri.arcgisruntime.geometry;

import java.util.Arrays;
import java.util.List;

public class Envelope extends Geometry {
    private final double xMin;
    private final double yMin;
    private final double xMax;
    private final double yMax;
    private final double depth;

    public Envelope(double x1, double y1, double x2, double y2, SpatialReference spatialReference) {
        super(spatialReference);
        xMin = Math.min(x1, x2);
        yMin = Math.min(y1, y2);
        xMax = Math.max(x1, x2);
        yMax = Math.max(y1, y2);
        depth = 0;
    }

    public Envelope(Point center, double width, double height, double depth) {
        super(center.getSpatialReference());
        xMin = center.getX() - width / 2;
        xMax = center.getX() + width / 2;
        yMin = center.getY() - height / 2;
        yMax = center.getY() + height / 2;
        this.depth = depth;
    }

    public double getXMin() {
        return xMin;
    }

    public double getYMin() {
        return yMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMax() {
        return yMax;
    }

    public double getWidth() {
        return xMax - xMin;
    }

    public double getHeight() {
        return yMax - yMin;
    }

    public double getDepth() {
        return depth;
    }

    public Point getCenter() {
        return new Point((xMin + xMax) / 2, (yMin + yMax) / 2, getSpatialReference());
    }

    @Override
    public Envelope getExtent() {
        return this;
    }

    /** The four corners, counter-clockwise from the lower left. */
    @Override
    List<Point> vertices() {
        SpatialReference sr = getSpatialReference();
        return Arrays.asList(new Point(xMin, yMin, sr), new Point(xMax, yMin, sr),
                new Point(xMax, yMax, sr), new Point(xMin, yMax, sr));
    }

    /**
     * GeometryEngine's projection hands the four projected corners here, and the result is rebuilt
     * from them as an envelope.
     */
    @Override
    Geometry withVertices(List<Point> vertices, SpatialReference spatialReference) {
        return new Multipoint(vertices, spatialReference).getExtent();
    }
}
