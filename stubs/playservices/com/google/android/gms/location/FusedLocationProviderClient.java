/*
 * Stand-in for Google Play services' fused location client (com.google.android.gms.location):
 * the real one needs Google Play services on the device. This one takes its fixes from Android's
 * LocationManager, GPS and network providers: a request delivers the newest last known fix at
 * once, then every new fix of either provider, to the callback on the given looper (the main
 * looper when none is given).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper : Looper.getMainLooper();
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
        listeners.put(callback, listener);
        List<String> present = manager.getAllProviders();
        Location last = null;
        for (String provider : PROVIDERS) {
            if (!present.contains(provider)) continue;
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
        }
        if (last != null) {
            Location first = last;
            new Handler(target).post(() -> {
                if (listeners.get(callback) == listener) listener.onLocationChanged(first);
            });
        }
        return Task.succeeded(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
        return Task.succeeded(null);
    }

    /** Fixes are delivered as they come, none is held back: nothing to flush. */
    public Task<Void> flushLocations() {
        return Task.succeeded(null);
    }
}
