/* Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): a failed connection, handed to GoogleApiClient.OnConnectionFailedListener. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
