package app.auth

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.firebase.ui.auth.AuthUI
import vn.dalrarix.VOALearningEnglish.R

/**
 * Activity result contract that launches the FirebaseUI sign-in flow and
 * hands back the pending [SignInResult] when sign-in succeeds.
 */
class SignInContract: ActivityResultContract<SignInResult, SignInResult>() {

    /**
     * Set by each createIntent call, so a later launch overwrites the earlier input; parseResult
     * reads it but never clears it.
     */
    private var pendingInput: SignInResult? = null

    override fun createIntent(
        context: android.content.Context,
        input: SignInResult
    ): Intent {

        // This must be stored before the intent is returned, because parseResult has no other way
        // to recover the input.
        pendingInput = input

        // Choose authentication providers
        val providers = listOf(
            AuthUI.IdpConfig.GoogleBuilder().build(),
            AuthUI.IdpConfig.EmailBuilder().build(),
            AuthUI.IdpConfig.FacebookBuilder().build()
        )

        // Create the sign-in intent
        return AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .setTheme(R.style.Theme_WhiteTheme)
            .build()
    }

    override fun parseResult(resultCode: Int, intent: Intent?): SignInResult {
        if (resultCode == android.app.Activity.RESULT_OK) {
            // Successfully signed in
            val input = pendingInput
            // A RESULT_OK with nothing recorded, because createIntent never ran on this instance,
            // still counts as ERROR.
            return if (input == null)
                SignInResult.ERROR
            else
                input
        } else {
            // Sign in failed
            return SignInResult.ERROR
        }
    }
}
