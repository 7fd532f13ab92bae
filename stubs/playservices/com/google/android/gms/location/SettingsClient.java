/*
 * Stand-in for Google Play services' SettingsClient (com.google.android.gms.location): the
 * settings check succeeds when the GPS or the network provider of Android's LocationManager is
 * enabled, and otherwise fails with a ResolvableApiException that opens the location settings.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (String provider : FusedLocationProviderClient.PROVIDERS) {
            if (manager.isProviderEnabled(provider)) return Task.succeeded(new LocationSettingsResponse());
        }
        return Task.failed(new ResolvableApiException("location is off",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
