/*
 * Runs on the UI thread after a bolts delay. If the viewer activity is still referenced, it hides
 * the progress view and opens the playlist item at position.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import bolts.Continuation
import bolts.Task
import java.lang.ref.WeakReference

internal class ArticleOpenContinuation(
    private val activityRef: WeakReference<ArticleViewerActivity>,
    private val position: Int
) : Continuation<Void, Void?> {

    override fun then(task: Task<Void>): Void? {
        activityRef.get()?.hideProgress()
        activityRef.get()?.playItemAt(position)
        return null
    }
}
