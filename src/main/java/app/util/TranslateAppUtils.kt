package app.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The Google Translate app, used for translations when it is installed
 */
object TranslateAppUtils {
    private const val PACKAGE_NAME = "com.google.android.apps.translate"

    fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PACKAGE_NAME, 0)
        true
    }
    catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
