/*
 * Stand-in for ArcGIS Runtime's LocationDisplay (com.esri.arcgisruntime.mapping.view): the device's
 * position on a map view, taken from Android's LocationManager. With an auto-pan mode other than
 * OFF, each new position recentres the view. The symbols are kept, not drawn. getLocation() is null
 * until the first fix.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.symbology.Symbol;
import java.util.ArrayList;
import java.util.List;

public class LocationDisplay {
    public enum AutoPanMode {
        OFF, RECENTER, NAVIGATION, COMPASS_NAVIGATION
    }

    public static class AutoPanModeChangedEvent {
        private final AutoPanMode autoPanMode;

        AutoPanModeChangedEvent(AutoPanMode autoPanMode) {
            this.autoPanMode = autoPanMode;
        }

        public AutoPanMode getAutoPanMode() {
            return autoPanMode;
        }
    }

    public interface AutoPanModeChangedListener {
        void onAutoPanModeChanged(AutoPanModeChangedEvent event);
    }

    private final MapView mapView;
    private final List<AutoPanModeChangedListener> autoPanListeners = new ArrayList<>();
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    private LocationDataSource.Location location;
    private boolean started;
    private Symbol defaultSymbol;
    private Symbol courseSymbol;
    private float navigationPointHeightFactor = 0.125f;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location fix) {
            setFix(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    LocationDisplay(MapView mapView) {
        this.mapView = mapView;
    }

    /** Starts listening for positions; without permission or provider it stays without a fix. */
    public ListenableFuture<Void> startAsync() {
        started = true;
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                android.location.Location last = manager.getLastKnownLocation(provider);
                if (last != null && location == null) setFix(last);
                manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: no positions from it
            }
        }
        // The future is done at once, even when every provider failed above, where ArcGIS Runtime
        // reports a failed start, for one when location permission is missing.
        return CompletedFuture.of(null);
    }

    public void stop() {
        started = false;
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public LocationDataSource.Location getLocation() {
        return location;
    }

    public AutoPanMode getAutoPanMode() {
        return autoPanMode;
    }

    public void setAutoPanMode(AutoPanMode autoPanMode) {
        if (this.autoPanMode == autoPanMode) return;
        this.autoPanMode = autoPanMode;
        panToLocation();
        AutoPanModeChangedEvent event = new AutoPanModeChangedEvent(autoPanMode);
        for (AutoPanModeChangedListener l : new ArrayList<>(autoPanListeners)) l.onAutoPanModeChanged(event);
    }

    public void addAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        autoPanListeners.add(listener);
    }

    public Symbol getDefaultSymbol() {
        return defaultSymbol;
    }

    public void setDefaultSymbol(Symbol defaultSymbol) {
        this.defaultSymbol = defaultSymbol;
    }

    public Symbol getCourseSymbol() {
        return courseSymbol;
    }

    public void setCourseSymbol(Symbol courseSymbol) {
        this.courseSymbol = courseSymbol;
    }

    public float getNavigationPointHeightFactor() {
        return navigationPointHeightFactor;
    }

    public void setNavigationPointHeightFactor(float navigationPointHeightFactor) {
        this.navigationPointHeightFactor = navigationPointHeightFactor;
    }

    private void setFix(android.location.Location fix) {
        // Only latitude and longitude are kept; the fix's altitude, course, speed and accuracy,
        // which ArcGIS Runtime's Location carries, are dropped.
        location = new LocationDataSource.Location(
                new Point(fix.getLongitude(), fix.getLatitude(), SpatialReferences.getWgs84()));
        panToLocation();
    }

    private void panToLocation() {
        if (started && autoPanMode != AutoPanMode.OFF && location != null) {
            // Every mode but OFF only recentres here: unlike ArcGIS Runtime, the navigation modes
            // neither turn the map to the course or compass nor place the position by the
            // navigation point height factor, which is only kept.
            mapView.setViewpointCenterAsync(location.getPosition());
        }
    }
}
