package app.util

import android.webkit.WebView

object SelectionUtil {

    @JvmStatic
    fun getSelectedText(webView: WebView, callback: (String) -> Unit) {
        webView.evaluateJavascript(
                "window.getSelection().toString()"
        ) { value: String ->
            unquoteAndDeliver(callback, value)
        }
    }

    // The script result arrives as a JSON string literal; strip its quotes.
    @JvmStatic
    fun unquoteAndDeliver(
            callback: (String) -> Unit,
            value: String) {
        // The value must hold at least the two quote characters. Escapes inside the literal, such
        // as \n, are passed on undecoded.
        val unquoted = value.substring(1, value.length - 1)
        callback(unquoted)
    }
}
