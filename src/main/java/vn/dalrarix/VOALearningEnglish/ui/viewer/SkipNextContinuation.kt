/*
 * Runs after the delay set for a collection article with no audio. It feeds SKIPPING_TO_NEXT into
 * the activity, which then opens the next playlist item if there is one.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import bolts.Continuation
import bolts.Task
import java.lang.ref.WeakReference
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService

internal class SkipNextContinuation(private val activityRef: WeakReference<ArticleViewerActivity>) :
    Continuation<Void, Void?> {

    override fun then(task: Task<Void>): Void? {
        activityRef.get()?.onPlayerStateChanged(AudioPlayerService.PlaybackStatus.SKIPPING_TO_NEXT)
        return null
    }
}
