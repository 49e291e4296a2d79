/*
 * Lets the reader change text size, background colour and auto-repeat in a small untitled dialog.
 * onCreateView binds the views with ButterKnife and shows the values held by the host viewer's
 * AppSettings. The click and switch handlers write each change straight back to AppSettings, then
 * tell the listener, if one was set, about text size and background changes. Background buttons
 * and background names are matched by list position, so their orders must agree.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.SwitchCompat
import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick
import com.mikepenz.iconics.view.IconicsTextView
import app.di.AppSettings
import vn.dalrarix.VOALearningEnglish.R

class ReaderSettingsDialog : AppCompatDialogFragment() {
    // The settings of the viewer that shows the dialog, so a re-created dialog finds them too.
    private val appSettings: AppSettings
        get() = (requireActivity() as BaseViewerActivity<*>).appSettings

    @BindView(R.id.settings_text_size)
    lateinit var textSizeText: TextView
    /**
     * Index 0 is the minus button and index 1 the plus button, in the order of the ids;
     * updateTextSize and onTextSizeChange rely on this order.
     */
    @BindViews(R.id.settings_text_size_minus, R.id.settings_text_size_plus)
    lateinit var textSizeButtons: List<@JvmSuppressWildcards IconicsTextView>
    @BindViews(R.id.settings_background_white, R.id.settings_background_black, R.id.settings_background_sepia)
    lateinit var backgroundButtons: List<@JvmSuppressWildcards Button>

    @BindView(R.id.settings_auto_repeat)
    lateinit var autoRepeatSwitch: SwitchCompat
    /**
     * Only one listener is held, and setListener replaces it; with none set, changes are still
     * saved to AppSettings.
     */
    private var listener: SettingsListener? = null
    private var cache: HashMap<*, *>? = null
    // The style applies to the dialog made after onCreate, so it is set here
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The dialog already exists when onCreateView runs, so its window can be dimmed to a
        // quarter before the content is inflated.
        val attributes = dialog!!.window!!.attributes
        attributes.dimAmount = 0.25f
        dialog!!.window!!.attributes = attributes
        @SuppressLint("InflateParams") val view: View = inflater.inflate(R.layout.dialog_settings, container)
        ButterKnife.bind(this, view)
        val background: String? = appSettings.getBackground()
        run {
            var i: Int = 0
            val n: Int = BACKGROUND_NAMES.size
            // Marks the button whose position matches the saved background name; a null or unknown
            // name leaves no button selected.
            while (i < n) {
                if (background == BACKGROUND_NAMES[i]) {
                    backgroundButtons[i].isSelected = true
                    break
                }
                i++
            }
        }
        updateTextSize(appSettings.textSize)
        autoRepeatSwitch.isChecked = appSettings.isAutoRepeat()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTextSize(textSize: Int) {
        textSizeText.setText("$textSize%")
        // Both buttons start disabled and grey, and each is re-enabled only while a step in its
        // direction stays in range: at 80 only plus works, at 200 only minus, at 120 both.
        for (textView in textSizeButtons) {
            textView.isEnabled = false
            textView.setTextColor(0x44000000)
        }
        // Text size is kept between 80% and 200%
        if (textSize > 80) {
            textSizeButtons[0].isEnabled = true
            textSizeButtons[0].setTextColor(0xFFFF1744.toInt())
        }
        if (textSize < 200) {
            textSizeButtons[1].isEnabled = true
            textSizeButtons[1].setTextColor(0xFFFF1744.toInt())
        }
    }

    @OnCheckedChanged(R.id.settings_auto_repeat)
    @JvmName("onAutoRepeatChanged\$app_release")
    internal fun onAutoRepeatChanged(button: SwitchCompat) {
        appSettings.setAutoRepeat(button.isChecked())
    }

    @OnClick(R.id.settings_text_size_minus, R.id.settings_text_size_plus)
    @JvmName("onTextSizeChange\$app_release")
    internal fun onTextSizeChange(button: IconicsTextView) {
        var textSize: Int = appSettings.textSize
        // Steps by 10 from the saved size; for example, 90 with minus gives 80, which then
        // disables minus in updateTextSize.
        if (button === textSizeButtons[0]) {
            textSize -= 10
        } else if (button === textSizeButtons[1]) {
            textSize += 10
        }
        updateTextSize(textSize)
        appSettings.textSize = textSize
        if (listener != null) {
            listener!!.onTextSizeChanged(textSize)
        }
    }

    @OnClick(R.id.settings_background_white, R.id.settings_background_black, R.id.settings_background_sepia)
    @JvmName("onBackgroundSelected\$app_release")
    internal fun onBackgroundSelected(button: Button) {
        // Deselects every button before selecting the clicked one, so exactly one appears
        // selected.
        for (i in backgroundButtons.indices) {
            backgroundButtons[i].isSelected = false
        }
        button.isSelected = true
        var i: Int = 0
        val n: Int = backgroundButtons.size
        // The clicked button's position picks its name, so the second button saves "black"; the
        // name is stored before the listener hears of it.
        while (i < n) {
            if (button === backgroundButtons[i]) {
                val background: String = BACKGROUND_NAMES[i]
                appSettings.background = background
                if (listener != null) {
                    listener!!.onBackgroundChanged(background)
                }
                break
            }
            i++
        }
    }

    fun setListener(listener: SettingsListener) {
        this.listener = listener
    }

    interface SettingsListener {
        fun onBackgroundChanged(background: String)

        fun onTextSizeChanged(textSize: Int)
    }

    companion object {
        /**
         * Order matches backgroundButtons: white, black, sepia.
         */
        private val BACKGROUND_NAMES: Array<String> = arrayOf("white", "black", "sepia")
    }
}
