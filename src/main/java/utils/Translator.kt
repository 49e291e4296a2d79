package utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object Translator {
    /**
     * Opens the translation of an English text into [language] (a language code such as "vi") in
     * the browser, or in the translation app where it takes such links.
     */
    fun translate(context: Context, text: String, language: String) {
        val url = "https://translate.google.com/m/translate#en/$language/${Uri.encode(text)}"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
