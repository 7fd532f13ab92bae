/*
 * Stand-in for Realm Java (io.realm): the served library needs a native library built for Android
 * devices, which does not load under Robolectric. Only the members that this project calls.
 */
package io.realm;

import android.content.Context;

public final class Realm {
    private static Context applicationContext;

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
