/*
 * Passes a sign-in result to the optional callback. Any result other than ERROR is first checked
 * by fetching an ID token through ParseSessionHelper, and the callback then runs on the UI thread.
 */
package app.auth

import androidx.activity.result.ActivityResultCallback
import bolts.Task
import media.player.ParseSessionHelper

class SignInResultHandler(
    private val callback: ((SignInResult) -> Unit)?
) : ActivityResultCallback<SignInResult> {

    override fun onActivityResult(result: SignInResult) {
        handleResult(result)
    }

    fun handleResult(result: SignInResult) {
        // ERROR goes straight to the callback with no token fetch. A null callback drops every
        // result.
        if (result == SignInResult.ERROR) {
            callback?.invoke(result)
            return
        }
        ParseSessionHelper
            .fetchIdToken()
            .continueWith(
                {
                    // A failed token fetch turns a good result into ERROR.
                    callback?.invoke(
                        if (it.isFaulted)
                            SignInResult.ERROR
                        else
                            result
                    )
                },
                Task.UI_THREAD_EXECUTOR
            )
    }
}
