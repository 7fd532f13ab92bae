/* Stand-in for Google Play services' LocationServices (com.google.android.gms.location), see SettingsClient. */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
