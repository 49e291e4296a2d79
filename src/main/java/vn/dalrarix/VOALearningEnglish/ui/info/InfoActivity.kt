/*
 * Shows a settings screen inside the activity's fragment container under a toolbar titled Info.
 * When the activity is opened with the action "buy", it starts the fragment's purchase flow after
 * a delay. onCreate makes the fragment that onStart's delayed task later reaches through the
 * fragment field, and onDestroy removes that fragment and clears the field.
 */
package vn.dalrarix.VOALearningEnglish.ui.info

import android.os.Build
import android.os.Bundle
import bolts.Continuation
import bolts.Task
import app.settings.SettingsFragment
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.sdk.util.TextUtils

class InfoActivity : Hilt_InfoActivity() {
    var fragment: SettingsFragment? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below API 18 the title is the plain string; from API 18 on it is passed through
        // TextUtils.formatTitle first.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            binding.toolbarLayout.toolbar.title = getString(R.string.Info)
        } else {
            binding.toolbarLayout.toolbar.title = TextUtils.formatTitle(getString(R.string.Info))
        }
        setSupportActionBar(binding.toolbarLayout.toolbar)
        fragment = SettingsFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment as SettingsFragment)
                .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        fragment?.let {
            supportFragmentManager.beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
        }
        // Clearing the field makes a purchase task still waiting on its delay find null and skip
        // startPurchaseFlow.
        fragment = null
    }

    override fun onStart() {
        super.onStart()
        val intent = intent
        if (intent.action == "buy") {
            Task.delay(2000).continueWith(object : Continuation<Void, Void?> {
                override fun then(task: Task<Void>): Void? {
                    val info = fragment
                    if (info != null) {
                        info.startPurchaseFlow()
                    }
                    return null
                }
            })
        }
    }
}
