package vn.dalrarix.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.Locale
import utils.Translator

/** Translation of a selected text: in place (a text-processing app) or in the translator. */
object TranslateUtils {
    private fun processTextIntent(text: String) = Intent(Intent.ACTION_PROCESS_TEXT)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_PROCESS_TEXT, text)
        .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)

    /** Whether an app on the device translates selected text in place. */
    fun canTranslateInPlace(context: Context): Boolean =
        context.packageManager.queryIntentActivities(processTextIntent(""), 0).isNotEmpty()

    fun translateInPlace(activity: Activity, text: String) {
        activity.startActivity(Intent.createChooser(processTextIntent(text), null))
    }

    fun openTranslator(context: Context, language: String, text: String) {
        Translator.translate(context, text, language)
    }

    /** The language to translate into: the device's. */
    fun targetLanguage(context: Context): String = Locale.getDefault().language
}
