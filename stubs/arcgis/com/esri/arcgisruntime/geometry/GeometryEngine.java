/*
 * Stand-in for ArcGIS Runtime's GeometryEngine (com.esri.arcgisruntime.geometry): projection between
 * WGS 84 and Web Mercator, planar distance and overlap, computed for real.
 */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public final class GeometryEngine {
    /** Radius of the Web Mercator sphere, in metres. */
    private static final double RADIUS = 6378137.0;
    /** Web Mercator's y is cut off at this latitude. */
    private static final double MAX_LATITUDE = 85.05112877980659;

    private GeometryEngine() {
    }

    /**
     * The geometry in the other spatial reference. A geometry without a spatial reference is taken
     * to be in that reference already; other pairs than WGS 84 and Web Mercator are not known.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Geometry> T project(T geometry, SpatialReference spatialReference) {
        SpatialReference from = geometry.getSpatialReference();
        if (spatialReference == null || from == null || from.equals(spatialReference)) {
            return from == null ? (T) geometry.withVertices(geometry.vertices(), spatialReference) : geometry;
        }
        List<Point> projected = new ArrayList<>();
        for (Point p : geometry.vertices()) {
            if (from.isWgs84() && spatialReference.isWebMercator()) {
                double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getY()));
                projected.add(new Point(Math.toRadians(p.getX()) * RADIUS,
                        Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * RADIUS, spatialReference));
            } else if (from.isWebMercator() && spatialReference.isWgs84()) {
                projected.add(new Point(Math.toDegrees(p.getX() / RADIUS),
                        Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / RADIUS)) - Math.PI / 2), spatialReference));
            } else {
                throw new IllegalArgumentException("no projection from wkid " + from.getWkid()
                        + " to wkid " + spatialReference.getWkid());
            }
        }
        return (T) geometry.withVertices(projected, spatialReference);
    }

    /** Planar distance between the nearest vertices (segments for polylines), in the first geometry's units. */
    public static double distanceBetween(Geometry geometry1, Geometry geometry2) {
        Geometry other = project(geometry2, geometry1.getSpatialReference());
        double best = Double.POSITIVE_INFINITY;
        for (Point p : geometry1.vertices()) {
            best = Math.min(best, distanceTo(p, other));
        }
        for (Point p : other.vertices()) {
            best = Math.min(best, distanceTo(p, geometry1));
        }
        return best;
    }

    /**
     * Whether the two geometries' extents share an area while neither holds the other, the test
     * the app makes on map extents.
     */
    public static boolean overlaps(Geometry geometry1, Geometry geometry2) {
        Envelope a = geometry1.getExtent();
        Envelope b = project(geometry2, geometry1.getSpatialReference()).getExtent();
        boolean sharesArea = Math.min(a.getXMax(), b.getXMax()) > Math.max(a.getXMin(), b.getXMin())
                && Math.min(a.getYMax(), b.getYMax()) > Math.max(a.getYMin(), b.getYMin());
        return sharesArea && !contains(a, b) && !contains(b, a);
    }

    private static boolean contains(Envelope outer, Envelope inner) {
        return outer.getXMin() <= inner.getXMin() && outer.getYMin() <= inner.getYMin()
                && outer.getXMax() >= inner.getXMax() && outer.getYMax() >= inner.getYMax();
    }

    /** Distance from a point to a geometry's vertices, or to its segments for a polyline. */
    static double distanceTo(Point p, Geometry geometry) {
        List<Point> v = geometry.vertices();
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < v.size(); i++) {
            Point a = v.get(i);
            if (geometry instanceof Polyline && i + 1 < v.size()) {
                best = Math.min(best, segmentDistance(p.getX(), p.getY(), a.getX(), a.getY(),
                        v.get(i + 1).getX(), v.get(i + 1).getY()));
            } else {
                best = Math.min(best, Math.hypot(p.getX() - a.getX(), p.getY() - a.getY()));
            }
        }
        return best;
    }

    static double segmentDistance(double px, double py, double ax, double ay, double bx, double by) {
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
        return Math.hypot(px - (ax + t * dx), py - (ay + t * dy));
    }
}
