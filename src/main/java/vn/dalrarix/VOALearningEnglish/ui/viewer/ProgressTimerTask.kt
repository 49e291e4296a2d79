/*
 * Runs on the Timer's thread each tick and posts updateProgress to the activity's UI thread. A
 * cleared reference skips that tick.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import java.lang.ref.WeakReference
import java.util.TimerTask

class ProgressTimerTask(private val activityRef: WeakReference<ArticleViewerActivity>) :
    TimerTask() {
    override fun run() {
        activityRef.get()?.runOnUiThread {
            activityRef.get()?.updateProgress()
        }
    }
}
