package media

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Speaks a piece of English text with the device's text-to-speech engine. Nothing is spoken until
 * the engine has started and taken the language.
 */
class TextToSpeechHelper(context: Context) : TextToSpeech.OnInitListener {
    private var isReady = false
    private val engine = TextToSpeech(context, this)

    override fun onInit(status: Int) {
        isReady = status == TextToSpeech.SUCCESS &&
                engine.setLanguage(Locale.US) >= TextToSpeech.LANG_AVAILABLE
    }

    fun speak(text: String, speechRate: Float) {
        if (!isReady) return
        engine.setSpeechRate(speechRate)
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }

    fun shutdown() {
        engine.shutdown()
    }
}
