/*
 * Collects static Android helpers: window-inset padding, clipboard, screen metrics, theme and
 * package checks, opening custom tabs or the store, and a launch counter kept in default shared
 * preferences. The inset work comes in two layers. Handler methods compute padding from system-bar
 * and display-cutout insets, and the apply*To and applyInsetsToViews methods register those
 * handlers as a view's inset listener.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.util.DisplayMetrics
import android.view.ActionMode
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

object AndroidUtils {
  @JvmStatic
  fun onApplyAllInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    // Combining system bars with the display cutout gives, on each side, the larger of the two
    // insets.
    var insetCompat = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

    v.setPadding(insetCompat.left, insetCompat.top, insetCompat.right, insetCompat.bottom);

    // Returning CONSUMED stops the insets from reaching child views, so children do not pad for
    // them again.
    return WindowInsetsCompat.CONSUMED
  }

  @JvmStatic
  fun copyToClipboard(context: Context, text: String) {
    // The text serves as both the clip label and its content.
    val clipboard = ClipData.newPlainText(text, text)

    context.getSystemService(Context.CLIPBOARD_SERVICE).let {
      val clipboardManager = it as ClipboardManager
      clipboardManager.setPrimaryClip(clipboard)
    }
  }

  @JvmStatic
  fun dpToPx(dp: Int): Int {
    // The result is truncated toward zero: 10 dp at density 2.75 gives 27 px, not 28.
    return (dp * getScreenDensity()).toInt()
  }

  @JvmStatic
  fun dismiss(actionMode: Any?) {
    // Accepts either the framework or the AppCompat action mode; anything else, including null, is
    // ignored.
    when (actionMode) {
      is ActionMode -> actionMode.finish()
      is androidx.appcompat.view.ActionMode -> actionMode.finish()
      else -> {}
    }
  }

  @JvmStatic
  fun getAppVersionName(context: Context): String {
    return try {
      // Returns an empty string when the lookup throws or the version name is null.
      context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
      ""
    }
  }

  @JvmStatic
  fun getScreenDensity(): Float {
    return getDisplayMetrics().density
  }

  @JvmStatic
  fun getDisplayMetrics(): DisplayMetrics {
    // System resources are not tied to any context, so the metric helpers need no Context
    // argument.
    return Resources.getSystem().displayMetrics
  }

  @JvmStatic
  fun getScreenHeightDp(): Float {
    // For example, 2400 px tall at density 3.0 gives 800 dp.
    return getDisplayMetrics().heightPixels / getDisplayMetrics().density
  }

  @JvmStatic
  fun getScreenWidthDp(): Float {
    return getDisplayMetrics().widthPixels / getDisplayMetrics().density
  }

  @JvmStatic
  fun isCustomTabsSupported(context: Context): Boolean {
    val CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome"
    // Checks only whether this one package exports a custom tabs service; other packages offering
    // the service are not counted.
    val serviceIntent = Intent(@Suppress("SpellCheckingInspection") "android.support.customtabs.action.CustomTabsService")
      .setPackage(CUSTOM_TAB_PACKAGE_NAME)
    val resolveInfos = context.packageManager.queryIntentServices(serviceIntent,0)

    return resolveInfos.isNotEmpty()
  }

  @JvmStatic
  fun isDarkMode(context: Context): Boolean {
    // Masks uiMode down to its night bits, so other mode flags do not affect the comparison.
    return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
      Configuration.UI_MODE_NIGHT_YES
  }

  @JvmStatic
  fun isPlayStoreInstalled(context: Context): Boolean {
    return try {
      // Only whether the lookup throws matters; the returned package info is discarded.
      context.packageManager.getPackageInfo("com.android.vending", 0)
      true
    } catch (e: Exception) {
      false
    }
  }

  @JvmStatic
  fun openCustomTab(context: Context, url: String, appTheme: Int) {
    val colorSchemeParams = CustomTabColorSchemeParams.Builder()
      .setToolbarColor(appTheme)
      .build()
    val chromeTabsIntent = CustomTabsIntent.Builder()
      .setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM)
      .setDefaultColorSchemeParams(colorSchemeParams)
      .setShareState(CustomTabsIntent.SHARE_STATE_ON)
      .build();

    chromeTabsIntent.launchUrl(context, Uri.parse(url));
  }

  @JvmStatic
  fun openPlayStore(context: Context, packageName: String) {
    val uri: Uri = Uri.parse("market://details?id=$packageName")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
    goToMarket.addFlags(
      Intent.FLAG_ACTIVITY_NO_HISTORY or
      Intent.FLAG_ACTIVITY_MULTIPLE_TASK
    )

    try {
      context.startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
      // When no app handles the market scheme, the same listing opens as a web page instead.
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
  }

  @JvmStatic
  fun applyInsetOffsets(leftOffset: Int, rightOffset: Int, bottomOffset: Int, v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    var insetCompat = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

    val left = leftOffset + insetCompat.left
    val right = rightOffset + insetCompat.right
    val bottom = bottomOffset + insetCompat.bottom

    // Top padding is kept. Each other side gets offset plus inset: a bottom offset of 16 with a 48
    // px navigation bar gives 64.
    v.setPadding(left, v.paddingTop, right, bottom);

    // Unlike the other handlers, this one returns the insets unconsumed, so child views still
    // receive them.
    return windowInsets;
  }

  @JvmStatic
  fun onApplyTopInset(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    // Only system bars count here; a display cutout does not change the top padding.
    var insetCompat = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

    v.setPadding(v.paddingLeft, insetCompat.top, v.paddingRight, v.paddingBottom);

    return WindowInsetsCompat.CONSUMED
  }

  @JvmStatic
  fun applyTopBottomInsets(topView: View, bottomView: View, v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
    var insetCompat = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

    // The top view takes the left, top and right insets, and the bottom view takes the left, right
    // and bottom insets. Each view keeps its own remaining padding.
    topView.setPadding(insetCompat.left, insetCompat.top, insetCompat.right, topView.paddingBottom);
    bottomView.setPadding(insetCompat.left, bottomView.paddingTop, insetCompat.right, insetCompat.bottom);

    return WindowInsetsCompat.CONSUMED
  }

  fun incrementLaunchCount(context: Context)
  {
    PreferenceManager.getDefaultSharedPreferences(context).let {
      // A missing key counts as 0, so the first call stores 1; apply writes asynchronously.
      val count = it.getInt("AppLaunchCount", 0);

      it.edit().putInt("AppLaunchCount", count + 1).apply();
    }
  }

  fun getLaunchCount(context: Context): Int
  {
    PreferenceManager.getDefaultSharedPreferences(context).let {
      return it.getInt("AppLaunchCount", 0);
    }
  }

  fun applyHorizontalBottomInsets(view: View) {
    // These values are captured once, at registration. Every later inset pass adds the insets to
    // these original paddings rather than to padding already enlarged.
    val leftOffset = view.paddingLeft
    val rightOffset = view.paddingRight
    val bottomOffset = view.paddingBottom

    ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
      applyInsetOffsets(
        leftOffset = leftOffset, rightOffset = rightOffset, bottomOffset = bottomOffset,
        v, windowInsets
      )
    }
  }

  fun applyTopInsetTo(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
      onApplyTopInset(v, windowInsets)
    }
  }

  fun applyAllInsetsTo(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
      onApplyAllInsets(v, windowInsets)
    }
  }

  fun applyInsetsToViews(root: View, topView: View, bottomView: View) {
    // The listener sits on root, but only topView and bottomView are padded; root's own padding is
    // untouched.
    ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
      applyTopBottomInsets(topView, bottomView, view, insets)
    }
  }
}
