/*
 * Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no public
 * registry serves: a user action on a piece of content (its type, the content's name and URL).
 */
package com.google.firebase.appindexing;

public final class Action {
    final String type;
    final String name;
    final String url;

    Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public static Action create(String type, String name, String url) {
        return new Action(type, name, url);
    }
}
