package core

import android.content.Context
import android.os.Bundle
import com.parse.ParseUser

/** What the viewer asks of the running session: the device's size, the signed-in user, ads. */
object Session {
    /** A device whose smallest side is at least 600 dp counts as a tablet. */
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /** The user signed in to the server, or null when nobody is. */
    fun currentUser(): ParseUser? = ParseUser.getCurrentUser()

    /** The request a banner is loaded with: no targeting extras. */
    @Suppress("UNUSED_PARAMETER")
    fun adRequest(context: Context): Bundle = Bundle()
}
