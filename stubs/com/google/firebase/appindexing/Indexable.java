/*
 * Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no public
 * registry serves: an indexable entry of the on-device index, with the builder members the app
 * calls.
 */
package com.google.firebase.appindexing;

/**
 * Holds the name, URL, image and description copied from its builder by build(), which throws
 * IllegalArgumentException when no URL was set.
 */
public final class Indexable {
    final String name;
    final String url;
    final String image;
    final String description;

    private Indexable(Builder builder) {
        name = builder.name;
        url = builder.url;
        image = builder.image;
        description = builder.description;
    }

    public static final class Builder {
        private String name;
        private String url;
        private String image;
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Indexable build() {
            if (url == null) {
                throw new IllegalArgumentException("An indexable needs a URL");
            }
            return new Indexable(this);
        }
    }
}
