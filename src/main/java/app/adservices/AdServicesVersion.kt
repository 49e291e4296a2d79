package app.adservices

import android.os.Build
import android.os.ext.SdkExtensions

object AdServicesVersion {
    /**
     * The SDK extension version for Android S on API 31 and 32, where AdServices ships as an
     * extension; 0 on other versions.
     */
    fun version(): Int =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2)
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        else 0
}
