/*
 * Lists the ad unit ids, server settings, limits and content labels the app reads, with the
 * interstitial settings kept as an untyped map.
 */
package app.di

/**
 * App-wide configuration; RemoteAppConfig reads it from Remote Config.
 */
interface AppConfig {
    val bannerAdUnit: String
    val bannerVideoAdUnit: String
    val interstitialAdUnit: String
    val rewardedAdUnit: String
    val appOpenAdUnit: String
    val nativeAdUnit: String
    val interstitialConfig: Map<String, Any?>
    val topSearches: List<String>
    val moreApps: List<Map<String, String>>
    val serverUrl: String
    val appId: String
    val historyLimit: Int
    fun articleLabel(): String
    fun videoLabel(): String
}
