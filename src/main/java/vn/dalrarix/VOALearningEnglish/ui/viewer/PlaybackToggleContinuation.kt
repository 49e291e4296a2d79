/*
 * Runs after the 3-second delayed task and toggles playback on the viewer. It does nothing once
 * the weak reference is cleared.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import bolts.Continuation
import bolts.Task
import java.lang.ref.WeakReference

internal class PlaybackToggleContinuation(private val activityRef: WeakReference<ArticleViewerActivity>) :
    Continuation<Void, Void?> {

    override fun then(task: Task<Void>): Void? {
        activityRef.get()?.togglePlayback()
        return null
    }
}
