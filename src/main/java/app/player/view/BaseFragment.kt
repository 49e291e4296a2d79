package app.player.view

import android.content.Context
import androidx.fragment.app.Fragment
import components.FragmentC

/** Base of the player's pages: the graph injects the page once it is attached to its activity. */
open class BaseFragment : Fragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        FragmentC.inject(this)
    }
}
