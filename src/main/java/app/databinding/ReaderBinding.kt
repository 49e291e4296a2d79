/*
 * Inflates the reader layout and exposes its root, web view and progress bar.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import vn.dalrarix.VOALearningEnglish.R

/**
 * Binding of layout/reader.xml.
 */
class ReaderBinding private constructor(
    val root: View,
    val webView: WebView,
    val progressBar: ProgressBar
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ReaderBinding {
            // The layout is inflated without attaching so that the root is returned; it is then
            // added to parent only when attachToParent is true.
            val root = inflater.inflate(R.layout.reader, parent, false)
            if (attachToParent) parent?.addView(root)
            // The !! throws during inflation if the layout lacks either view id.
            return ReaderBinding(root, root.findViewById<WebView>(R.id.webView)!!, root.findViewById<ProgressBar>(R.id.progressBar)!!)
        }
    }
}
