/* Stand-in for Firebase Installations' InstallationTokenResult (com.google.firebase.installations), see FirebaseInstallations: never made. */
package com.google.firebase.installations;

public final class InstallationTokenResult {
    private InstallationTokenResult() {
    }
}
