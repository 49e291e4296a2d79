package media.player

/**
 * The player's states as MediaPlayer and MediaService post them. FAILED is what the player reports
 * on an error; ERROR is the name some screens also check.
 */
enum class PlaybackState {
    NONE,
    PREPARING,
    READY,
    PLAYING,
    PAUSING,
    COMPLETING,
    SKIPPING_TO_NEXT,
    SKIPPING_TO_PREVIOUS,
    FAILED,
    ERROR;

    /** Media is loaded and playing (or about to play): pausing makes sense. */
    fun isActive(): Boolean = this == READY || this == PLAYING

    /** The player holds prepared media: a seek can be applied. */
    fun isPrepared(): Boolean = this == READY || this == PLAYING || this == PAUSING

    fun isPlaying(): Boolean = this == PLAYING
}
