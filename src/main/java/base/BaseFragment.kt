package base

import android.content.Context
import androidx.fragment.app.Fragment
import components.FragmentC

/**
 * Plain base of the app's fragments: injects the fragment's fields through the graph once it is
 * attached to its (graph-injected) activity.
 */
open class BaseFragment : Fragment() {
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            FragmentC.inject(this)
        }
    }
}
