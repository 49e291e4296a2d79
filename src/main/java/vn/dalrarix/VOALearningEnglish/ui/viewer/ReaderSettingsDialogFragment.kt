/*
 * Dialog that edits the reader's background and text size directly in AppSettings and reports each
 * change to the listener. The binding exists only between onCreateView and onDestroyView.
 * onDestroyView also clears the listener, so the host must set it again after the view is
 * recreated. Text size moves in steps of 5 between 80 and 200.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.BaseDialogFragment
import app.player.view.setEnabledWithAlpha
import com.google.android.material.button.MaterialButtonToggleGroup
import app.di.AppSettings
import javax.inject.Inject
import viewbinding.ToggleButtonsBinding
import vn.dalrarix.VOALearningEnglish.R

class ReaderSettingsDialogFragment : BaseDialogFragment(), MaterialButtonToggleGroup.OnButtonCheckedListener,
View.OnClickListener {

private var _binding: ToggleButtonsBinding? = null

private val binding get() = _binding!!

@Inject
lateinit var appSettings: AppSettings

var listener: Listener? = null

// The style applies to the dialog made after onCreate, so it is set here
override fun onCreate(savedInstanceState: Bundle?) {
super.onCreate(savedInstanceState)
setStyle(STYLE_NO_TITLE, 0)
}

override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
// Lightens the dim behind the dialog so the page's changes stay visible while the settings are
// adjusted.
val params = dialog?.window?.attributes
params?.dimAmount = 0.1f
dialog?.window?.attributes = params
_binding = ToggleButtonsBinding.inflate(inflater, container, false)
// The saved background is checked before the listener is added, so showing the dialog does not
// report a change. An unknown value leaves no button checked.
when (appSettings.background) {
"black" -> binding.toggleGroup.check(R.id.buttonBlack)
"sepia" -> binding.toggleGroup.check(R.id.buttonSepia)
"white" -> binding.toggleGroup.check(R.id.buttonWhite)
}
binding.toggleGroup.addOnButtonCheckedListener(this)
updateTextSizeLabel()
binding.textSizeMinusButton.setOnClickListener(this)
binding.textSizePlusButton.setOnClickListener(this)
return binding.root
}

private fun updateTextSizeLabel() {
val textSize = appSettings.textSize
binding.message.text = "$textSize%"
// The buttons are disabled at the limits, so onClick cannot step past them. For example, at 80 the
// minus button is off, and at 195 plus still allows one step to 200.
binding.textSizeMinusButton.setEnabledWithAlpha(textSize > 80)
binding.textSizePlusButton.setEnabledWithAlpha(textSize < 200)
}

override fun onButtonChecked(group: MaterialButtonToggleGroup?, checkedId: Int, isChecked: Boolean) {
// A toggle group also reports the button that was unchecked. Only the newly checked button is
// acted on.
if (isChecked) {
when (checkedId) {
R.id.buttonBlack -> appSettings.background = "black"
R.id.buttonSepia -> appSettings.background = "sepia"
R.id.buttonWhite -> appSettings.background = "white"
}
listener?.onBackgroundChanged(appSettings.background)
}
}

override fun onDestroyView() {
binding.toggleGroup.removeOnButtonCheckedListener(this)
binding.textSizePlusButton.setOnClickListener(null)
binding.textSizeMinusButton.setOnClickListener(null)
_binding = null
listener = null
super.onDestroyView()
}

/**
 * Settings are updated first, so the label and the listener both read the new size.
 */
override fun onClick(v: View) {
if (v === binding.textSizeMinusButton) {
appSettings.textSize -= 5
} else if (v === binding.textSizePlusButton) {
appSettings.textSize += 5
}
updateTextSizeLabel()
listener?.onTextSizeChanged(appSettings.textSize)
}

interface Listener {
fun onBackgroundChanged(background: String?)
fun onTextSizeChanged(textSize: Int)
}
}
