package app.auth

/**
 * The action that waits on sign-in. [SignInContract] takes it and hands it back once sign-in
 * succeeds; ERROR stands for a failed or cancelled sign-in.
 */
enum class SignInResult {
    ERROR,
    CREATE_PLAYLIST,
    ADD_TO_PLAYLIST,
    LIKE_PLAYLIST,
    UPLOAD_PLAYLIST,
    DOWNLOAD_PLAYLIST
}
