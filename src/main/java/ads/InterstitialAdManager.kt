// Stand-in for the interstitial ad manager: the ad network is not rebuilt here, so no interstitial
// ever loads. It still counts the chances to show one under countKey.
package ads

import android.content.Context

class InterstitialAdManager(
    context: Context,
    adUnit: String,
    prefsName: String,
    private val countKey: String,
    adConfig: Map<String, Any>,
) : InterstitialAdController {
    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    override fun prepare() {
        prefs.edit().putInt(countKey, prefs.getInt(countKey, 0) + 1).apply()
    }

    override fun isLoaded(): Boolean = false

    override fun canShow(): Boolean = false

    override fun show(activity: android.app.Activity, onDismissed: () -> Unit) {
        onDismissed()
    }
}
