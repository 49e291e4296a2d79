package externallink

import android.content.Context
import androidx.fragment.app.Fragment
import app.di.AppSettings
import app.images.WebResourceController
import components.FragmentC

/**
 * The fragment the graph injects with the resource controller and the settings. No screen in the
 * tree hosts it; it holds only what the graph sets.
 */
class ExternalLinkFragment : Fragment() {
    lateinit var webResourceController: WebResourceController

    lateinit var appSettings: AppSettings

    override fun onAttach(context: Context) {
        super.onAttach(context)
        FragmentC.inject(this)
    }
}
