package base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.databinding.ReaderBinding
import app.media.ElementTap
import app.reader.JsEventHandler
import app.reader.ReaderHtmlUtils
import app.reader.TapListener
import components.FragmentC

/**
 * Base of the reader's pages: a web view whose page script reports taps through the
 * "nativeEventHandler" bridge; each tap reaches [readerListener] on the UI thread. The binding
 * exists between onCreateView and onDestroyView.
 */
@SuppressLint("ClickableViewAccessibility")
open class WebViewFragment : Fragment(), JsEventHandler {

    private var _binding: ReaderBinding? = null
    val binding: ReaderBinding get() = _binding!!

    /** Set by the host when it creates the page; after a re-creation the host activity itself. */
    var readerListener: TapListener? = null

    val progressView: ProgressBar get() = binding.progressBar

    override fun onAttach(context: Context) {
        super.onAttach(context)
        FragmentC.inject(this)
        if (readerListener == null) readerListener = activity as? TapListener
    }

    fun evaluateJs(script: String) {
        binding.webView.evaluateJavascript(script, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ReaderBinding.inflate(inflater, container, false)
        ReaderHtmlUtils.setupWebView(binding.webView, this)
        return binding.root
    }

    override fun onDestroyView() {
        ReaderHtmlUtils.releaseWebView(binding.webView)
        _binding = null
        super.onDestroyView()
    }

    /** The bridge is called on a background thread; the tap is handed on on the UI thread. */
    @JavascriptInterface
    override fun onEvent(name: String?, value: String?) {
        activity?.runOnUiThread { readerListener?.onTap(ElementTap.parse(name, value)) }
    }
}
