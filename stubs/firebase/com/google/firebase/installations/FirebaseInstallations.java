/*
 * Stand-in for Firebase Installations (com.google.firebase.installations), part of the push
 * service that is not rebuilt here: this installation has no token, so asking for one fails.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Task.failed(new IllegalStateException("no push service here"));
    }
}
