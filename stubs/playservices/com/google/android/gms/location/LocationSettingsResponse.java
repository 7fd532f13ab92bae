/* Stand-in for Google Play services' LocationSettingsResponse (com.google.android.gms.location), see SettingsClient: a passed settings check. */
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
