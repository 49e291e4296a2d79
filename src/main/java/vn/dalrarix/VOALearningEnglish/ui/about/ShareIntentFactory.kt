/*
 * Rewrites each chooser target's intent for shareApp. It builds a landing link tagged with the
 * target's simpleName extra, and for the Facebook app it returns a Facebook share intent when
 * ShareUtils can create one. It adds a hashtag for one composer activity, and otherwise returns a
 * copy of the source intent with the link placed in its text.
 */
package vn.dalrarix.VOALearningEnglish.ui.about

import android.content.Intent
import android.net.Uri
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import vn.dalrarix.sdk.utils.ShareUtils

internal object ShareIntentFactory : (Intent) -> Intent {
    override fun invoke(srcIntent: Intent): Intent {
        // If the simpleName extra is missing, string concatenation puts "null" in the channel.
        val link = "https://links.example/landing?channel=" + srcIntent.getStringExtra("simpleName")
        var text = "Nice app to learn English: $link"
        if ("com.facebook.katana" == srcIntent.`package`) {
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setShareHashtag(
                    ShareHashtag.Builder()
                        .setHashtag("#VOALearningEnglish")
                        .build()
                ).build()
            val fbIntent = ShareUtils.createFacebookShareIntent(content)
            if (fbIntent != null) {
                return fbIntent
            }
        } else if ("com.twitter.android" == srcIntent.`package`) {
            if ("com.twitter.composer.ComposerActivity" == srcIntent.component!!.className) {
                text = "$text #VOALearningEnglish"
            }
        }
        // The intent is cloned, so the source intent passed in stays unchanged.
        val intent = srcIntent.clone() as Intent
        intent.putExtra(Intent.EXTRA_TEXT, text)
        return intent
    }
}
