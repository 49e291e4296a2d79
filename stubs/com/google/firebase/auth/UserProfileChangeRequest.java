/* Stand-in for Firebase Authentication's profile change (com.google.firebase:firebase-auth, not served). */
package com.google.firebase.auth;

/**
 * Holds only a display name; Firebase's request can also carry a photo URI.
 */
public final class UserProfileChangeRequest {
    private final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static final class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
