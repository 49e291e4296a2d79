/*
 * Shows a page's fullscreen content by adding the view the WebView hands over to the WebView's
 * parent group, and removes it again on exit. customView and customViewCallback hold the one view
 * on screen. They are set together when shown and cleared together when hidden.
 */
package app.reader

import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.ui.ViewUtils

class FullscreenChromeClient(private val webView: WebView) : WebChromeClient() {
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second request while a view is already shown is refused at once by reporting it hidden
        // to its caller.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        ViewUtils.run {
            view.setBackgroundColor(Color.BLACK)
            prepareView(view)
            ViewUtils.findParentGroup(webView)?.addView(view)
            customView = view
            customViewCallback = callback
        }
    }

    override fun onHideCustomView() {
        customView?.run {
            ViewUtils.findParentGroup(webView)?.removeView(this)
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            customView = null
            // The scroll offset read after removal is reapplied 300 ms later through the companion
            // helper, which reaches the WebView through the client.
            val scrollY = webView.scrollY
            webView.postDelayed({ restoreScrollPosition(this@FullscreenChromeClient, scrollY) }, 300)
        }
    }

    companion object {
        private fun restoreScrollPosition(client: FullscreenChromeClient, scrollY: Int) {
            client.webView.scrollTo(0, scrollY)
        }
    }
}
