/*
 * Static helpers around the Parse SDK for creating objects and open ACLs, querying without
 * exceptions, storing push and analytics ids on the current installation, and keeping the Parse
 * user in step with the signed-in Firebase user. In fetchIdToken, the Firebase ID token is
 * compared with the one stored in the Parse user's authData. When they differ, the user logs in
 * through the "firebase" auth provider. In both paths, email and name are copied across before the
 * returned task completes.
 */
package media.player

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.parse.ParseACL
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource

object ParseSessionHelper {
    @JvmStatic
    fun createObject(className: String, id: String? = null): ParseObject {
        return ParseObject.create(className).apply {
            // A null id leaves objectId unset.
            id?.let { objectId = id }
        }
    }

    @JvmStatic
    fun findFirstOrNull(query: ParseQuery<ParseObject>): ParseObject? {
        return try {
            // query.first blocks and throws ParseException when nothing matches; every
            // ParseException becomes null here.
            query.first
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun fetchIdToken(): Task<Any?> {
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in Firebase user, the task fails at once.
        if (firebaseUser == null) return Task.forError(Exception())
        val tcs = TaskCompletionSource<Any?>()
        firebaseUser.getIdToken(false)
            .addOnSuccessListener { result: GetTokenResult ->
                val firebaseToken = result.token
                if (firebaseToken == null) {
                    tcs.setError(Exception())
                } else {
                    val parseAccessToken = getAccessToken()
                    // A matching token means the current Parse session was built from it, so the
                    // login is skipped.
                    if (parseAccessToken == firebaseToken) {
                        val parseUser = ParseUser.getCurrentUser()
                        parseUser.syncUserInfo(firebaseUser)
                        tcs.setResult(Unit)
                    } else {
                        // The uid and token go to the "firebase" auth provider; the continuation
                        // completes tcs with the result or the error.
                        ParseUser.logInWithInBackground(
                            "firebase",
                            mapOf("id" to firebaseUser.uid, "access_token" to firebaseToken)
                        ).continueWith<Any>(Continuation { task ->
                            val parseUser = task.result
                            if (parseUser != null) {
                                parseUser.syncUserInfo(firebaseUser)
                                tcs.setResult(Unit)
                            } else {
                                tcs.setError(task.error)
                            }
                        })
                    }
                }
            }
            .addOnFailureListener { tcs.setError(it) }

        return tcs.task
    }

    @JvmStatic
    fun createPublicAcl(): ParseACL {
        return ParseACL().apply {
            // The ACL lets anyone read and write the object.
            setPublicReadAccess(true)
            setPublicWriteAccess(true)
        }
    }

    @JvmStatic
    fun saveFcmToken(token: String) {
        val installation = ParseInstallation.getCurrentInstallation()
        // An unchanged token skips the save; saveEventually queues it to be sent when the network
        // allows.
        if (installation["FCMToken"] == token) return
        installation.put("FCMToken", token)
        try {
            installation.saveEventually()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun saveUserPseudoId(id: String) {
        val installation = ParseInstallation.getCurrentInstallation()
        // This uses the same skip-if-unchanged rule as saveFcmToken.
        if (installation["user_pseudo_id"] == id) return
        installation.put("user_pseudo_id", id)
        try {
            installation.saveEventually()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAccessToken(): String? {
        val parseUser = ParseUser.getCurrentUser() ?: return null
        val authData = parseUser.getMap<Any>("authData") ?: return null
        // The expected layout is authData → "firebase" → "access_token"; a missing level at any
        // point yields null.
        val firebase = authData["firebase"] as Map<*, *>? ?: return null
        return firebase["access_token"] as String?
    }

    fun isObjectNotFoundError(error: Exception): Boolean {
        // Exceptions that are not a ParseException give false.
        return (error as? ParseException)?.code == ParseException.OBJECT_NOT_FOUND
    }

    fun ParseUser.syncUserInfo(firebaseUser: FirebaseUser) {
        // The user is saved only when the email or name differs; a null display name is stored as
        // an empty string.
        if (email != firebaseUser.email
                || getString("name") != firebaseUser.displayName) {
            email = firebaseUser.email
            put("name", firebaseUser.displayName ?: "")
            saveEventually()
        }
    }
}
