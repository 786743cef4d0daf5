// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: hands out a registration token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** The registration token, a new one after deleteToken. */
    public Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Task<>(token, null);
    }

    public Task<Void> deleteToken() {
        token = null;
        return new Task<>(null, null);
    }

    /** Topics live on the messaging server, which is not here; the call only completes. */
    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return new Task<>(null, null);
    }
}
