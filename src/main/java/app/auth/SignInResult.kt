package app.auth

/**
 * The action waiting for sign-in, handed back once the user has signed in; ERROR when sign-in
 * failed.
 */
enum class SignInResult {
    ERROR,
    CREATE_PLAYLIST,
    DOWNLOAD_PLAYLIST,
    LIKE_PLAYLIST,
    UPLOAD_PLAYLIST
}
