/*
 * Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no public
 * registry serves: the builder of the "view" action.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {
    public static final String VIEW = "ViewAction";

    private Actions() {
    }

    public static Action newView(String name, String url) {
        return Action.create(VIEW, name, url);
    }
}
