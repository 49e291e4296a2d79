package app.cast

/**
 * Receives the cast events of a [CastConnector].
 */
interface CastListener {
    fun onCastStateChanged(state: Int)

    /** A session ended, or failed to start or resume. */
    fun onCastSessionChanged()

    /** A session started or resumed. */
    fun onCastSessionResumed()

    fun onProgressUpdated(progressMs: Long, durationMs: Long)
}
