package app.di

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import app.di.AppSettings.DarkTheme
import app.images.DiskCache
import bolts.Task
import com.google.firebase.auth.FirebaseUser
import com.parse.ParseUser
import java.net.URL
import vn.dalrarix.VOALearningEnglish.R

/**
 * Checks and small helpers run at the app's gates: the VIP purchase, the signed-in user, links,
 * dialogs and the reader's look.
 */
object AppLaunchGate {

    private const val PREFS = "voale.prefs"
    private const val KEY_PURCHASE = "vip_purchase_order_id"

    /** Link hosts that belong to the app; any other link is external. */
    private val INTERNAL_HOSTS = listOf("links.example", "link.example", "lessons.example", "videolessons.example")

    /**
     * The VIP state: set only by a recorded purchase. Premium, ad-free and billing-enabled are the
     * same state under three names.
     */
    fun isPremium(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_PURCHASE)

    fun isAdFree(context: Context): Boolean = isPremium(context)

    fun isBillingEnabled(context: Context): Boolean = isPremium(context)

    fun recordPurchase(context: Context, orderId: String?) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_PURCHASE, orderId.orEmpty()).apply()
    }

    /** A VIP member is never told that the trial has ended. */
    fun hasSeenTrialNotice(context: Context): Boolean = isPremium(context)

    fun currentUserId(): String? = ParseUser.getCurrentUser()?.objectId

    fun getUserId(): String? = currentUserId()

    fun getAdUnitId(context: Context): String = RemoteAppConfig().nativeAdUnit

    /** True on a small screen (narrower than 600dp). */
    fun isSmallScreen(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp < 600

    fun isInternalUrl(url: String): Boolean {
        val host = Uri.parse(url).host?.lowercase() ?: return false
        return INTERNAL_HOSTS.any { host == it || host.endsWith(".$it") }
    }

    /** Only the app's own links are opened as deep links. */
    fun isDeepLinkAllowed(url: String): Boolean = isInternalUrl(url)

    fun diskCache(context: Context): DiskCache = DiskCache(context.applicationContext, "preload")

    fun applyTheme(darkTheme: DarkTheme) {
        AppCompatDelegate.setDefaultNightMode(
            when (darkTheme) {
                DarkTheme.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                DarkTheme.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                DarkTheme.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    fun profilePlaceholder(context: Context): Drawable =
        ContextCompat.getDrawable(context, R.drawable.profile_placeholder)!!

    /** Fails when the user has no photo or it cannot be loaded. */
    fun loadProfilePhoto(user: FirebaseUser): Task<Bitmap> = Task.callInBackground {
        val url = user.photoUrl ?: throw IllegalStateException("No profile photo")
        URL(url.toString()).openStream().use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalStateException("Unreadable profile photo")
    }

    /** Style for the reader page in the chosen background ("white", "sepia" or "black"). */
    fun readerCss(context: Context, background: String): String {
        val (page, text) = when (background) {
            "black" -> "#000000" to "#E0E0E0"
            "sepia" -> "#F4ECD8" to "#5B4636"
            else -> "#FFFFFF" to "#212121"
        }
        return "body { background-color: $page; color: $text; }"
    }

    /** Script that applies the background and the text size (in percent) to the reader page. */
    fun readerScript(background: String, textSize: Int): String =
        "document.body.className = '$background'; document.body.style.fontSize = '$textSize%';"

    fun showTitle(activity: Activity, title: String) {
        Toast.makeText(activity, title, Toast.LENGTH_SHORT).show()
    }

    fun showPlayer(activity: Activity) {
        activity.findViewById<android.view.View>(R.id.mini_player_container)?.visibility = android.view.View.VISIBLE
    }

    fun showUpgradeDialog(activity: Activity, hasAd: Boolean, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity)
            .setTitle("Download")
            .setMessage(
                if (hasAd) "Downloads are for VIP members. Become a VIP member, or watch a sponsor ad to download this item."
                else "Downloads are for VIP members. Become a VIP member to download this item."
            )
            .setNegativeButton("Become VIP", listener)
            .setPositiveButton("Watch ad", listener)
            .setNeutralButton("Cancel", null)
            .show()
    }

    fun showNoNetworkDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("No connection")
            .setMessage("Please check your network connection and try again.")
            .setPositiveButton("OK", null)
            .show()
    }
}
