/*
 * Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no public
 * registry serves: the on-device index of the app's content, kept in memory by URL.
 */
package com.google.firebase.appindexing;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    private final Map<String, Indexable> index = new LinkedHashMap<>();

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    /** Adds the entries, or replaces the ones already indexed under the same URL. */
    public Task<Void> update(Indexable... indexables) {
        synchronized (index) {
            for (Indexable indexable : indexables) {
                index.put(indexable.url, indexable);
            }
        }
        return Tasks.forResult(null);
    }
}
