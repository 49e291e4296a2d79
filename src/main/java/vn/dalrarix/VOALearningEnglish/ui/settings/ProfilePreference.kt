/*
 * Runs clickListener when the widget frame at the end of the bound preference row is tapped, apart
 * from the row's own click handling.
 */
package vn.dalrarix.VOALearningEnglish.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

class ProfilePreference : Preference {
constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

var clickListener: (() -> Unit)? = null

override fun onBindViewHolder(holder: PreferenceViewHolder) {
super.onBindViewHolder(holder)
// This runs again on every bind because rows are recycled. If the layout has no widget frame, no
// listener is attached.
holder.findViewById(android.R.id.widget_frame)?.setOnClickListener(::dispatchClick)
}

private fun dispatchClick(v: View) {
clickListener?.invoke()
}

}
