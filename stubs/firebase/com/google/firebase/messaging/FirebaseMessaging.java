/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service that is
 * not rebuilt here (the served client needs the project's Firebase configuration): topic
 * subscriptions succeed and are kept (isSubscribed tells them), and no message ever comes.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Task.succeeded(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Task.succeeded(null);
    }

    public boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
