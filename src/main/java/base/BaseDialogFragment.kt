package base

import android.content.Context
import androidx.fragment.app.DialogFragment
import components.FragmentC

/** Base of the app's dialogs: the graph injects the dialog once it is attached to its activity. */
open class BaseDialogFragment : DialogFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        FragmentC.inject(this)
    }
}
