/*
 * Runs a caller-supplied action with the given Context, returning its result, or null after
 * logging when adservices classes are missing at runtime.
 */
package app.adservices

import android.content.Context
import android.util.Log

object AdServicesHelper {
    fun invokeAdServices(context: Context, logTag: String, invoker: (Context) -> Any?): Any? {
        try {
            return invoker.invoke(context)
        } catch (e: NoClassDefFoundError) {
            Log.d(
                logTag,
                "Unable to find adservices code, check manifest for uses-library tag, versionS=" + AdServicesVersion.version()
            )
        }

        // Reached only after a NoClassDefFoundError; other throwables propagate to the caller.
        return null
    }
}
