/*
 * Hosts the reader WebView. onCreateView inflates the binding and lets ReaderHtmlUtils configure
 * the WebView with this fragment as its JavaScript bridge, and onDestroyView releases it. Page
 * scripts call onEvent off the main thread; the event is moved to the UI thread, parsed into an
 * ElementTap and handed to the listener. The progress bar, selection and script helpers
 * dereference the binding with !!, so they work only between onCreateView and onDestroyView.
 */
package app.reader

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.databinding.ReaderBinding
import app.media.ElementTap
import app.util.SelectionUtil

@SuppressLint("ClickableViewAccessibility")
class ReaderFragment : Fragment(), JsEventHandler {

    private var binding: ReaderBinding? = null
    private val requireBinding: ReaderBinding? get() = binding

    var listener: TapListener? = null

    val progressBar: ProgressBar get() = requireBinding!!.progressBar

    fun getSelectedText(callback: (String) -> Unit) =
        SelectionUtil.getSelectedText(requireBinding!!.webView, callback)

    fun evaluateScript(script: String) {
        requireBinding!!.webView.evaluateJavascript(script, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReaderBinding.inflate(inflater, container, false)
        ReaderHtmlUtils.setupWebView(requireBinding!!.webView, this)
        return requireBinding!!.root
    }

    override fun onDestroyView() {
        // The WebView is released while the binding still refers to it, and only then is the
        // binding dropped.
        ReaderHtmlUtils.releaseWebView(requireBinding!!.webView)
        binding = null
        listener = null
        super.onDestroyView()
    }

    @JavascriptInterface
    override fun onEvent(name: String?, value: String?) {
        // The listener is captured before the thread hop, so a posted event still reaches it even
        // if onDestroyView clears the field meanwhile.
        listener?.let { l ->
            activity?.runOnUiThread { sendEvent(name, value, l) }
        }
    }

    companion object {
        private fun sendEvent(name: String?, value: String?, listener: TapListener) {
            val tap = ElementTap.parse(name, value)
            listener.onTap(tap)
        }
    }
}
