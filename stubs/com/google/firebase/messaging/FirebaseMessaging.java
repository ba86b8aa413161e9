// Stand-in for Firebase Messaging: topic subscriptions are kept in memory; no server is reached.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any topic name is accepted here, whereas Firebase rejects names outside its allowed
        // pattern.
        topics.add(topic);
        return new Task<>(true);
    }

    /** The topics subscribed so far (a stand-in's view of what the server would hold). */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
