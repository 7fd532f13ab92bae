/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook), a sign-in service that is not
 * rebuilt here. The real SDK starts itself with the application; the stand-in reads the
 * application from the process.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
