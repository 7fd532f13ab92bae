/*
 * Stand-in for Google Play services' ResolvableApiException (com.google.android.gms.common.api):
 * a failed call that the user can put right. Here it holds the screen that does so (the location
 * settings, for the settings check of the location stand-in), and starting the resolution starts
 * that screen for a result.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;

public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(String message, Intent resolution) {
        super(message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
