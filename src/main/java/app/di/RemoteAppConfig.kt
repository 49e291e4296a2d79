/*
 * Reads app settings from Firebase Remote Config on every property access. Each getter reads one
 * key as a string and trims it. When the result is blank or unusable, the getter returns a
 * built-in fallback. The values come from the defaults resource registered in init, so no getter
 * depends on a network fetch.
 */
package app.di

import app.util.JsonUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONException
import vn.dalrarix.VOALearningEnglish.R

/**
 * AppConfig backed by Firebase Remote Config.
 */
class RemoteAppConfig @Inject constructor() : AppConfig {

    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * setDefaultsAsync completes asynchronously. A getter read before it finishes may find no
     * value and use its fallback.
     */
    init {
        // The in-app values; nothing fetches or activates others.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    override val bannerAdUnit: String
        get() {
            // For example, "  abc  " becomes "abc", while an empty or all-space value returns the
            // fallback text. The other ad unit getters follow the same pattern.
            val adUnit = remoteConfig.getString("adunit_banner_article").trim()
            return if (adUnit.isNotEmpty()) adUnit else "YOUR_ADMOB_BANNER_ARTICLE_UNIT_ID"
        }

    override val bannerVideoAdUnit: String
        get() {
            val adUnit = remoteConfig.getString("adunit_banner_video").trim()
            return if (adUnit.isNotEmpty()) adUnit else "YOUR_ADMOB_BANNER_VIDEO_UNIT_ID"
        }

    override val interstitialAdUnit: String
        get() {
            val adUnit = remoteConfig.getString("adunit_interstitial_default").trim()
            return if (adUnit.isNotEmpty()) adUnit else "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"
        }

    override val rewardedAdUnit: String
        get() {
            val adUnit = remoteConfig.getString("adunit_rewarded_01").trim()
            return if (adUnit.isNotEmpty()) adUnit else "YOUR_ADMOB_REWARDED_UNIT_ID"
        }

    override val appOpenAdUnit: String
        get() {
            val adUnit = remoteConfig.getString("adunit_app_open_default").trim()
            return if (adUnit.isNotEmpty()) adUnit else "YOUR_ADMOB_APP_OPEN_UNIT_ID"
        }

    override val nativeAdUnit: String
        get() {
            val adUnit = remoteConfig.getString("adunit_native_adv_01").trim()
            return if (adUnit.isNotEmpty()) adUnit else "YOUR_ADMOB_NATIVE_UNIT_ID"
        }

    override val interstitialConfig: Map<String, Any?>
        get() {
            val config = remoteConfig.getString("interstitial_ads_config").trim()
            // When parseJsonObject yields null, the fallback map sets max_interval to 72 * 60 * 60
            // = 259200 and count to 5.
            return JsonUtils.parseJsonObject(config)
                ?: mapOf(
                    "max_interval" to 72 * 60 * 60,
                    "count" to 5
                )
        }

    override val topSearches: List<String>
        get() {
            val keywordsString = remoteConfig.getString("top_searches").trim()
            return if (keywordsString.isNotEmpty()) {
                // The value is split on commas, blank pieces are dropped and the rest are trimmed.
                // For example, " news, ,grammar " gives [news, grammar].
                keywordsString.split(",").filter { it.trim().isNotEmpty() }
                    .map { it.trim() }.toList()
            } else emptyList()
        }

    /**
     * Each array element is expected as "name|detail|link|icon". Trailing empty parts are dropped
     * before counting, so "a|b|c|" yields three parts and is skipped. Parts beyond the fourth are
     * ignored.
     */
    override val moreApps: List<Map<String, String>>
        get() {
            val ret = mutableListOf<Map<String, String>>()
            val config = remoteConfig.getString("more_apps").trim()
            if (config.isEmpty()) return ret
            try {
                val jsonArray = JSONArray(config)
                if (jsonArray.length() == 0) return ret
                for (i in 0 until jsonArray.length()) {
                    try {
                        val str = jsonArray.getString(i)
                        val parts = str.split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (parts.size >= 4) {
                            val map = mapOf(
                                "name" to parts[0].trim(),
                                "detail" to parts[1].trim(),
                                "link" to parts[2].trim(),
                                "icon" to parts[3].trim()
                            )
                            ret.add(map)
                        }
                    } catch (e: JSONException) {
                        // A bad element is skipped on its own, and the loop continues with the
                        // next one.
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                // An unparseable array ends here with the list still empty.
                e.printStackTrace()
            }
            return ret
        }

    override val serverUrl: String
        get() {
            val url = remoteConfig.getString("server_url").trim()
            // Falls back to the built-in server address when the key is blank.
            return if (url.isNotEmpty()) url else "https://api.publisher.example/voale/"
        }

    override val appId: String
        get() {
            val appId = remoteConfig.getString("admob_app_id").trim()
            return if (appId.isNotEmpty()) appId else "YOUR_ADMOB_APP_ID"
        }

    override val historyLimit: Int
        get() = remoteConfig.getString("search_history_limit").trim().toIntOrNull() ?: 20

    /**
     * The labels are fixed text and do not come from Remote Config.
     */
    override fun articleLabel(): String = "Article"

    override fun videoLabel(): String = "Video"
}
