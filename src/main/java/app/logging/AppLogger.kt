/*
 * Sends every message to the Android log under one fixed tag. The debug and log methods forward to
 * d with no arguments.
 */
package app.logging

import android.util.Log

/**
 * The app's logger. Messages with arguments are formatted with String.format.
 */
object AppLogger {
    private const val TAG = "VOALearningEnglish"

    /**
     * With no arguments, the message is returned as is, so a literal percent sign stays
     * unformatted. With arguments, a specifier that does not match them makes String.format throw.
     */
    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else String.format(message, *args)

    @JvmStatic
    fun d(message: String, vararg args: Any?) {
        Log.d(TAG, format(message, args))
    }

    @JvmStatic
    fun debug(message: String) = d(message)

    @JvmStatic
    fun log(message: String) = d(message)

    @JvmStatic
    fun info(message: String, vararg args: Any?) {
        Log.i(TAG, format(message, args))
    }

    @JvmStatic
    fun error(message: String, vararg args: Any?) {
        Log.e(TAG, format(message, args))
    }

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
