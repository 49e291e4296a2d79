/*
 * Finishes loadContent. When the view model's WebView load task completes, successfully or not, it
 * hides the activity's progress view if the activity is still referenced.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import bolts.Continuation
import bolts.Task
import java.lang.ref.WeakReference

internal class ViewerRefreshContinuation(private val activityRef: WeakReference<ArticleViewerActivity>) :
    Continuation<Any, Void?> {
    /**
     * Invoked when the content is loaded.
     */
    override fun then(task: Task<Any>): Void? {
        val activity = activityRef.get() ?: return null
        activity.hideProgress()
        return null
    }
}
