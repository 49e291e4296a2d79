package vn.dalrarix.sdk.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.facebook.share.model.ShareLinkContent

object ShareUtils {
    /**
     * A chooser over the apps that take [intent]: each target gets its own intent, named by the
     * "simpleName" extra (the target activity's simple class name) and passed through [factory].
     */
    fun createShareChooser(context: Context, intent: Intent, title: String, factory: (Intent) -> Intent): Intent {
        val targets = context.packageManager.queryIntentActivities(intent, 0).map { info ->
            val activity = info.activityInfo
            val target = Intent(intent)
                .setComponent(ComponentName(activity.packageName, activity.name))
                .setPackage(activity.packageName)
                .putExtra("simpleName", activity.name.substringAfterLast('.'))
            factory(target)
        }
        if (targets.isEmpty()) {
            return Intent.createChooser(factory(Intent(intent).putExtra("simpleName", "Share")), title)
        }
        return Intent.createChooser(targets.first(), title)
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.drop(1).toTypedArray<Parcelable>())
    }

    /** A share of [content]'s link to the Facebook app; null when the content has no link. */
    fun createFacebookShareIntent(content: ShareLinkContent): Intent? {
        val link = content.contentUrl ?: return null
        val hashtag = content.shareHashtag?.hashtag
        return Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .setPackage("com.facebook.katana")
            .putExtra(Intent.EXTRA_TEXT, if (hashtag == null) "$link" else "$link $hashtag")
    }
}
