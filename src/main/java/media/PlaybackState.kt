package media

/** The same states under the package some screens import. */
typealias PlaybackState = media.player.PlaybackState
