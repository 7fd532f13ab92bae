/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service that is
 * not rebuilt here (the served client needs the project's Firebase configuration): topic
 * subscriptions succeed and no message ever comes.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Task.succeeded(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Task.succeeded(null);
    }
}
