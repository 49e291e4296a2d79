/*
 * Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no public
 * registry serves: the user actions in progress, kept in memory until they end.
 */
package com.google.firebase.appindexing;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseUserActions {
    private static FirebaseUserActions instance;

    private final List<Action> started = new ArrayList<>();

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public Task<Void> start(Action action) {
        synchronized (started) {
            started.add(action);
        }
        return Tasks.forResult(null);
    }

    /** Ends the started action of the same type and URL. */
    public Task<Void> end(Action action) {
        synchronized (started) {
            for (int i = 0; i < started.size(); i++) {
                Action a = started.get(i);
                if (a.type.equals(action.type) && String.valueOf(a.url).equals(String.valueOf(action.url))) {
                    started.remove(i);
                    break;
                }
            }
        }
        return Tasks.forResult(null);
    }
}
