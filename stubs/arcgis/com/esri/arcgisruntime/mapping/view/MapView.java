/*
 * Stand-in for ArcGIS Runtime's MapView (com.esri.arcgisruntime.mapping.view): a plain Android view
 * that layouts can hold. It draws nothing, but keeps its map, graphics overlays and viewpoint
 * (a Web Mercator centre, a scale and a rotation) and converts between screen and map with them,
 * at 96 dpi; identify finds the overlay graphics within the tolerance of a screen point.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapView extends FrameLayout {
    /** Metres per inch over dots per inch: scale times this is map units per pixel. */
    private static final double METRES_PER_PIXEL_AT_SCALE_1 = 0.0254 / 96;

    private ArcGISMap map;
    private final List<GraphicsOverlay> graphicsOverlays = new ArrayList<>();
    private final LocationDisplay locationDisplay = new LocationDisplay(this);
    private final List<MapScaleChangedListener> scaleListeners = new ArrayList<>();
    private final List<NavigationChangedListener> navigationListeners = new ArrayList<>();
    private Point center = new Point(0, 0, SpatialReferences.getWebMercator());
    private double mapScale = 591657527.591555;
    private double mapRotation;
    private boolean navigating;
    private boolean attributionTextVisible = true;
    private BackgroundGrid backgroundGrid;
    private OnTouchListener onTouchListener;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcGISMap getMap() {
        return map;
    }

    /** Loads the map and goes to its initial viewpoint. */
    public void setMap(ArcGISMap map) {
        this.map = map;
        if (map == null) return;
        map.loadAsync();
        if (map.getInitialViewpoint() != null) setViewpoint(map.getInitialViewpoint());
    }

    public List<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    public LocationDisplay getLocationDisplay() {
        return locationDisplay;
    }

    /**
     * Always Web Mercator, whatever the map holds; ArcGIS takes the view's spatial reference from
     * its map.
     */
    public SpatialReference getSpatialReference() {
        return SpatialReferences.getWebMercator();
    }

    public double getMapScale() {
        return mapScale;
    }

    public double getMapRotation() {
        return mapRotation;
    }

    /** True while the viewpoint is changing. */
    public boolean isNavigating() {
        return navigating;
    }

    public boolean isAttributionTextVisible() {
        return attributionTextVisible;
    }

    public void setAttributionTextVisible(boolean visible) {
        attributionTextVisible = visible;
    }

    public BackgroundGrid getBackgroundGrid() {
        return backgroundGrid;
    }

    public void setBackgroundGrid(BackgroundGrid backgroundGrid) {
        this.backgroundGrid = backgroundGrid;
    }

    public OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        onTouchListener = listener;
        super.setOnTouchListener(listener);
    }

    public void addMapScaleChangedListener(MapScaleChangedListener listener) {
        scaleListeners.add(listener);
    }

    public void addNavigationChangedListener(NavigationChangedListener listener) {
        navigationListeners.add(listener);
    }

    /**
     * Empty here, as is resume. ArcGIS pauses and resumes the view's drawing with these two calls.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void dispose() {
        locationDisplay.stop();
    }

    /** Room kept free at the screen edges; nothing is drawn, so the centre stays the view's centre. */
    public void setViewInsets(double left, double top, double right, double bottom) {
    }

    // --- viewpoint ---

    public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
        if (type == Viewpoint.Type.BOUNDING_GEOMETRY) return new Viewpoint(getVisibleArea().getExtent(), mapRotation);
        return new Viewpoint(center, mapScale);
    }

    public void setViewpoint(Viewpoint viewpoint) {
        Geometry target = GeometryEngine.project(viewpoint.getTargetGeometry(), getSpatialReference());
        if (Double.isNaN(viewpoint.getTargetScale())) {
            goTo(target.getExtent().getCenter(), scaleToFit(target.getExtent(), 0), viewpoint.getRotation());
        } else {
            goTo(target.getExtent().getCenter(), viewpoint.getTargetScale(), mapRotation);
        }
    }

    public ListenableFuture<Boolean> setViewpointAsync(Viewpoint viewpoint) {
        setViewpoint(viewpoint);
        return CompletedFuture.of(true);
    }

    /** The duration is not waited for: the view is there at once. */
    public ListenableFuture<Boolean> setViewpointAsync(Viewpoint viewpoint, float durationSeconds) {
        return setViewpointAsync(viewpoint);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point point) {
        return setViewpointCenterAsync(point, mapScale);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point point, double scale) {
        return setViewpointAsync(new Viewpoint(point, scale));
    }

    /** Fits the geometry's extent in the view, leaving the padding (pixels) around it. */
    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry geometry, double padding) {
        Envelope extent = GeometryEngine.project(geometry, getSpatialReference()).getExtent();
        goTo(extent.getCenter(), scaleToFit(extent, padding), mapRotation);
        return CompletedFuture.of(true);
    }

    void setViewpointRotation(double rotation) {
        goTo(center, mapScale, rotation);
    }

    public ListenableFuture<Boolean> setViewpointRotationAsync(double rotation) {
        setViewpointRotation(rotation);
        return CompletedFuture.of(true);
    }

    /** The area on the screen, as the extent of the screen's corners. */
    public Geometry getVisibleArea() {
        int w = getWidth(), h = getHeight();
        List<Point> corners = Arrays.asList(screenToLocation(new android.graphics.Point(0, 0)),
                screenToLocation(new android.graphics.Point(w, 0)), screenToLocation(new android.graphics.Point(w, h)),
                screenToLocation(new android.graphics.Point(0, h)));
        return new Multipoint(corners, getSpatialReference()).getExtent();
    }

    // --- screen and map ---

    public Point screenToLocation(android.graphics.Point screenPoint) {
        double res = mapScale * METRES_PER_PIXEL_AT_SCALE_1;
        double dx = (screenPoint.x - getWidth() / 2.0) * res;
        double dy = (getHeight() / 2.0 - screenPoint.y) * res;
        double r = Math.toRadians(mapRotation);
        return new Point(center.getX() + dx * Math.cos(r) - dy * Math.sin(r),
                center.getY() + dx * Math.sin(r) + dy * Math.cos(r), getSpatialReference());
    }

    public android.graphics.Point locationToScreen(Point location) {
        double[] xy = toScreen(location);
        return new android.graphics.Point((int) Math.round(xy[0]), (int) Math.round(xy[1]));
    }

    /**
     * The overlay's visible graphics that lie within the tolerance (pixels) of the screen point,
     * topmost first, at most maxResults of them.
     */
    public ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphicsOverlayAsync(GraphicsOverlay graphicsOverlay,
            android.graphics.Point screenPoint, double tolerance, boolean returnPopupsOnly, int maximumResults) {
        // The returnPopupsOnly flag is ignored, and the tolerance is compared in raw screen
        // pixels. ArcGIS honours the flag and measures the tolerance in density-independent
        // pixels.
        List<Graphic> found = new ArrayList<>();
        List<Graphic> graphics = graphicsOverlay.getGraphics();
        for (int i = graphics.size() - 1; i >= 0 && found.size() < maximumResults; i--) {
            Graphic g = graphics.get(i);
            if (g.isVisible() && g.getGeometry() != null && screenDistance(g.getGeometry(), screenPoint) <= tolerance) {
                found.add(g);
            }
        }
        return CompletedFuture.of(new IdentifyGraphicsOverlayResult(graphicsOverlay, found));
    }

    private double screenDistance(Geometry geometry, android.graphics.Point screenPoint) {
        Geometry projected = GeometryEngine.project(geometry, getSpatialReference());
        List<Point> vertices = new ArrayList<>();
        if (projected instanceof Point) vertices.add((Point) projected);
        else if (projected instanceof Multipoint) vertices.addAll(((Multipoint) projected).getPoints());
        else if (projected instanceof Envelope) return inside(projected.getExtent(), screenPoint) ? 0 : Double.MAX_VALUE;
        double best = Double.MAX_VALUE;
        if (projected instanceof Polyline) {
            // measure on the screen: map the point back and scale the map distance to pixels
            Point at = screenToLocation(screenPoint);
            return GeometryEngine.distanceBetween(at, projected) / (mapScale * METRES_PER_PIXEL_AT_SCALE_1);
        }
        for (Point p : vertices) {
            double[] xy = toScreen(p);
            best = Math.min(best, Math.hypot(xy[0] - screenPoint.x, xy[1] - screenPoint.y));
        }
        return best;
    }

    private boolean inside(Envelope e, android.graphics.Point screenPoint) {
        Point at = screenToLocation(screenPoint);
        return at.getX() >= e.getXMin() && at.getX() <= e.getXMax() && at.getY() >= e.getYMin() && at.getY() <= e.getYMax();
    }

    private double[] toScreen(Point location) {
        Point p = GeometryEngine.project(location, getSpatialReference());
        double res = mapScale * METRES_PER_PIXEL_AT_SCALE_1;
        double mx = p.getX() - center.getX(), my = p.getY() - center.getY();
        double r = Math.toRadians(mapRotation);
        double dx = (mx * Math.cos(r) + my * Math.sin(r)) / res;
        double dy = (-mx * Math.sin(r) + my * Math.cos(r)) / res;
        return new double[] {getWidth() / 2.0 + dx, getHeight() / 2.0 - dy};
    }

    /** The scale at which the extent fills the view less the padding; the current one for a point or an unsized view. */
    private double scaleToFit(Envelope extent, double padding) {
        double w = getWidth() - 2 * padding, h = getHeight() - 2 * padding;
        if (w <= 0 || h <= 0 || (extent.getWidth() == 0 && extent.getHeight() == 0) || Double.isNaN(extent.getWidth())) {
            return mapScale;
        }
        return Math.max(extent.getWidth() / w, extent.getHeight() / h) / METRES_PER_PIXEL_AT_SCALE_1;
    }

    private void goTo(Point newCenter, double scale, double rotation) {
        if (newCenter == null || Double.isNaN(newCenter.getX())) return;
        boolean scaleChanged = scale != mapScale;
        navigating = true;
        for (NavigationChangedListener l : new ArrayList<>(navigationListeners)) {
            l.navigationChanged(new NavigationChangedEvent(this, true));
        }
        center = new Point(newCenter.getX(), newCenter.getY(), getSpatialReference());
        mapScale = scale;
        mapRotation = ((rotation % 360) + 360) % 360;
        if (scaleChanged) {
            for (MapScaleChangedListener l : new ArrayList<>(scaleListeners)) l.mapScaleChanged(new MapScaleChangedEvent(this));
        }
        navigating = false;
        for (NavigationChangedListener l : new ArrayList<>(navigationListeners)) {
            l.navigationChanged(new NavigationChangedEvent(this, false));
        }
    }
}
