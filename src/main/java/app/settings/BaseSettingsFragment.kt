package app.settings

import android.content.Context
import androidx.preference.PreferenceFragmentCompat
import components.FragmentC

/**
 * Base of the preference screens whose fields come from the graph: they are injected once, when
 * the fragment is first attached to its (graph-injected) activity
 */
abstract class BaseSettingsFragment: PreferenceFragmentCompat() {
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(!injected) {
            injected = true
            FragmentC.inject(this)
        }
    }
}
