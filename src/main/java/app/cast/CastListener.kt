package app.cast

/**
 * Receives the cast events of a [CastConnector]. The connector reports a session change or resume;
 * the viewer handles them as [onCastSessionEnded] and [cast] (play the current item on the device).
 */
interface CastListener {
    fun onCastStateChanged(state: Int)

    fun cast()

    fun onCastSessionEnded()

    /** A session ended, or failed to start or resume. */
    fun onCastSessionChanged() = onCastSessionEnded()

    /** A session started or resumed. */
    fun onCastSessionResumed() = cast()

    fun onProgressUpdated(progressMs: Long, durationMs: Long)
}
