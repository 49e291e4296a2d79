/*
 * Hosts a SettingsFragment and reports an "Info" screen view on each resume. When started with the
 * "buy" action, it asks that fragment to start the purchase flow after a delay. onCreate adds the
 * fragment only on first creation, so onStart can look it up. onDestroy removes all fragments.
 */
package vn.dalrarix.VOALearningEnglish.ui.settings

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import bolts.Task
import app.analytics.Analytics
import app.settings.SettingsFragment
import vn.dalrarix.VOALearningEnglish.R

class SettingsActivity : Hilt_SettingsActivity() {

override fun onStart() {
super.onStart()
// If no fragment is attached yet, or the first one is not a SettingsFragment, the purchase request
// is dropped.
val fragment = supportFragmentManager.fragments.firstOrNull() as? SettingsFragment ?: return
if (intent.action == "buy") {
// The delay gives the fragment time to finish setting up. The continuation runs on the UI thread
// because it starts UI work.
Task.delay(2000L).continueWith({
fragment.startPurchaseFlow()
}, Task.UI_THREAD_EXECUTOR)
}
}

override fun onCreate(savedInstanceState: Bundle?) {
enableEdgeToEdge()
super.onCreate(savedInstanceState)

// After recreation the fragment manager restores the existing fragment, so adding another one here
// would stack a duplicate.
if (savedInstanceState == null) {
supportFragmentManager
.beginTransaction()
.replace(R.id.fragment_container, SettingsFragment())
.commit()
}
}

override fun onDestroy() {
// State is already saved here, so the removal must allow state loss
supportFragmentManager.fragments.forEach {
supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
}
super.onDestroy()
}

override fun onResume() {
super.onResume()
Analytics.trackScreen("Info")
}

}
