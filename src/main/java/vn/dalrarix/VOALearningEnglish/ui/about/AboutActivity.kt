/*
 * The About screen shows a preferences list and sends each preference click to sharing, rating, a
 * contact email, sign-out, a Facebook-share trial or a one-time VIP purchase through Google Play
 * Billing. The trial path runs showTrialDialog, then requestFacebookLogin (a Parse Facebook login,
 * plus a Graph request when email or name is missing), then getTrialStatus and showShareDialog. A
 * successful share calls startTrial, which writes trialStart and trialEnd on the Parse user. The
 * purchase path connects the BillingClient, queries the VIP product into productDetails, shows its
 * price, launches the flow, and acknowledges the purchase before recording it with AppLaunchGate.
 * purchaseInProgress is shared by launch, restore and the billing callbacks, and it blocks a
 * second launch or restore while one is pending.
 */
package vn.dalrarix.VOALearningEnglish.ui.about

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import bolts.Continuation
import bolts.Task
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.auth.FirebaseAuth
import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser
import vn.dalrarix.VOALearningEnglish.R
import com.parse.SaveCallback
import com.parse.ParseFacebookUtils
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import app.di.AppLaunchGate
import app.di.BillingProducts
import app.links.MediaCollection
import app.logging.AppLogger
import app.util.AndroidUtils
import vn.dalrarix.VOALearningEnglish.fragments.PreferencesFragment
import vn.dalrarix.sdk.util.TextUtils
import vn.dalrarix.sdk.utils.ShareUtils

/**
 * The activity is its own click listener, purchases listener and billing state listener, so
 * billing results and setup events come straight back to the methods below.
 */
@AndroidEntryPoint
class AboutActivity : Hilt_AboutActivity(), Preference.OnPreferenceClickListener, PurchasesUpdatedListener,
    BillingClientStateListener {
    /**
     * SUCCESS means no trial is recorded yet and the share may go ahead; showTrialStatusDialog
     * only refreshes the summary for it. USER_CANCELED shows nothing at all.
     */
    enum class TrialStatus {
        SUCCESS, LOGIN_ERROR, USER_CANCELED, ALREADY_USED_STILL_VALID, ALREADY_USED_EXPIRED, UNKNOWN_ERROR
    }

    private lateinit var preferenceFragment: PreferencesFragment
    private lateinit var callbackManager: CallbackManager
    private lateinit var shareDialog: ShareDialog

    /**
     * This stays null until connectBilling runs and is set back to null in onDestroy, so every use
     * goes through a null check or a safe call.
     */
    private var billingClient: BillingClient? = null
    /**
     * This is filled only by showPrice, and launchBillingFlow returns early while it is still
     * null.
     */
    private var productDetails: ProductDetails? = null
    /**
     * It is internal so PurchaseRestoreListener can clear it from outside the activity.
     */
    internal var purchaseInProgress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Below API 18 the raw string is the title; from API 18 on it goes through
        // TextUtils.formatTitle first.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            binding.toolbarLayout.toolbar.setTitle(
                getString(vn.dalrarix.VOALearningEnglish.R.string.About)
            )
        } else {

            binding.toolbarLayout.toolbar.setTitle(
                TextUtils.formatTitle(
                    getString(vn.dalrarix.VOALearningEnglish.R.string.About)
                )
            )
        }
        setSupportActionBar(binding.toolbarLayout.toolbar)

        // The callback manager must exist before registerCallback, because it receives the share
        // dialog's results in onActivityResult.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        // Request code 102 routes the share result back through the callback manager
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                startTrial()
            }

            override fun onCancel() {
                showTrialStatusDialog(TrialStatus.USER_CANCELED)
            }

            override fun onError(error: FacebookException) {
                showTrialStatusDialog(TrialStatus.UNKNOWN_ERROR)
            }
        }, 102)

        // This must run in onCreate, because onStart calls refreshTrialSummary, which reads the
        // lateinit preferenceFragment.
        showPreferences()

        // Billing is connected only when isBillingEnabled returns false. Otherwise billingClient
        // stays null, and the price query, launch and restore all return early.
        if (!AppLaunchGate.isBillingEnabled(this)) {
            connectBilling()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with request code 102 belong to the share dialog. Every other code, including
        // the share chooser's, goes to the Parse Facebook login.
        if (requestCode != 102) {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data)
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared so the fragment no longer calls back into this activity once it
        // is destroyed.
        billingClient = null
        preferenceFragment.setClickListener(null)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the summary picks up trial dates saved while the screen was
        // away.
        refreshTrialSummary()
        // The launching intent's action can open the trial dialog directly or start a purchase.
        // Any other action does nothing.
        when (intent.action) {
            "trial" -> showTrialDialog()
            "buy" ->
                Task.delay(2000).continueWith(Continuation<Void?, Unit> {
                    // launchBillingFlow does nothing until the client is ready and productDetails
                    // is set, and both arrive asynchronously after onCreate. The 2000 ms delay
                    // runs it later, on the UI thread.
                    launchBillingFlow()
                }, Task.UI_THREAD_EXECUTOR)
            else -> {
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult:
        BillingResult,
        list:
        List<Purchase>?
    ) {
        // Every result clears the flag, so a failed or cancelled flow lets the user try again.
        purchaseInProgress = false
        // 0: OK, -1: service disconnected, 7: item already owned
        when (billingResult.responseCode) {
            0 -> {
                // Only the first purchase that contains the VIP product id is acknowledged. A null
                // list or a list without that id does nothing.
                list?.firstOrNull { it.products.contains(BillingProducts.vipProductId()) }
                    ?.let {
                        acknowledgePurchase(it)
                    }
            }
            -1 -> connectBilling()
            // When the item is already owned, the restore path is used, which finds the existing
            // purchase and acknowledges it.
            7 -> restorePurchases()
            else ->
                AppLogger.log(
                    "onPurchasesUpdated with error:\n" + billingResult.debugMessage
                )
        }
    }

    override fun onBillingServiceDisconnected() {
        AppLogger.log("onBillingServiceDisconnected")
        // connectBilling reuses the existing client and only starts a new connection.
        connectBilling()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            AppLogger.log("Billing client is ready.")
            // Product details are queried only after a successful setup, so the price summary
            // appears only when billing is connected.
            querySkuDetails()
        } else {
            AppLogger.log(
                "Billing client setup error:\n" + billingResult.debugMessage
            )
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Keys that are not listed are ignored, and returning true marks every click as handled.
        when (preference.key) {
            "pref_share" -> shareApp()
            "pref_rate" -> rateApp()
            "pref_7day_trial" -> showTrialDialog()
            "pref_contact" -> sendContactEmail()
            "pref_restore_purchase" -> restorePurchases()
            "pref_user_info" -> showSignOutDialog()
            "pref_become_vip" -> launchBillingFlow()
            "pref_policy" -> startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.company.example/policy.html")
                )
            )
            else -> {
            }
        }
        return true
    }

    private fun showPreferences() {
        // A new fragment is created on each call. onPurchaseCompleted calls this again to rebuild
        // the list, and each call replaces the fragment in the container and registers this
        // activity as its listener.
        preferenceFragment = PreferencesFragment()
        preferenceFragment.setClickListener(this)

        // Show settings
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, preferenceFragment).commit()
    }

    private fun sendContactEmail() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The message/rfc822 type limits the chooser to apps that handle email.
            type = "message/rfc822"
            // The subject carries the device maker, model, SDK level and app version, for example
            // "[VOA Learning English][maker-model-34-v1.2]".
            putExtra(
                Intent.EXTRA_SUBJECT,
                "[VOA Learning English][" + Build.MANUFACTURER + "-" + Build.MODEL + "-" +
                    Build.VERSION.SDK_INT + "-v" + AndroidUtils.getAppVersionName(this@AboutActivity) + "]"
            )
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
        }

        // Any exception, including having no app that can handle the intent, shows the same toast.
        try {
            startActivity(Intent.createChooser(intent, "Send via"))
        } catch (ex: Exception) {
            Toast.makeText(
                this, "Error happened! Please try again later.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Nothing changes when there is no current user, either trial date is missing, or the
     * preference is not found. Otherwise the trial preference is locked and its summary shows the
     * date range.
     */
    private fun refreshTrialSummary() {
        val user =
            when (val currentUser = ParseUser.getCurrentUser()) {
                null -> return
                else -> currentUser
            }
        if (user.getDate("trialStart") == null || user.getDate("trialEnd") == null) {
            return
        }

        val trialPref = preferenceFragment.findPreference<Preference>("pref_7day_trial") ?: return
        // The preference is disabled and loses its listener, so the trial cannot be requested
        // again from this list once dates are recorded.
        trialPref.isEnabled = false
        trialPref.onPreferenceClickListener = null

        val trialStart = user.getDate("trialStart")
        val trialEnd = user.getDate("trialEnd")
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH)
        val todate = Date()

        var buffer = StringBuilder()
        buffer.append(dateFormat.format(trialStart)).append(" - ").append(dateFormat.format(trialEnd))
        // "(Using)" is shown only when the end is strictly after now. An end equal to or before
        // now shows "(Expired)".
        buffer.append(if (trialEnd.compareTo(todate) > 0) " (Using)" else " (Expired)")

        trialPref.summary = buffer.toString()
    }

    /**
     * A null user or a missing trialEnd returns SUCCESS. Otherwise trialEnd is compared with the
     * later of the device time and the user's updatedAt. If the device clock is behind the last
     * server update, updatedAt is used instead, and a trial that ended before it counts as
     * expired.
     */
    private fun getTrialStatus(user: ParseUser?): TrialStatus {
        if (user == null) {
            return TrialStatus.SUCCESS
        }
        val trialEnd = user.getDate("trialEnd")
        if (trialEnd != null) {
            var lastUsage = Date()
            if (user.getUpdatedAt() != null && lastUsage.compareTo(user.getUpdatedAt()) < 0) {
                lastUsage = user.getUpdatedAt()
            }
            return if (trialEnd.compareTo(lastUsage) > 0) {
                TrialStatus.ALREADY_USED_STILL_VALID
            } else {
                TrialStatus.ALREADY_USED_EXPIRED
            }
        }
        return TrialStatus.SUCCESS
    }

    private fun shareApp() {
        val text = "Nice app to learn English: "

        // Create the text message.
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "VOA Learning English app")
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        // ShareIntentFactory rewrites the intent for each chooser target before it is launched.
        val intent = ShareUtils.createShareChooser(this, sendIntent, "Share via...", ShareIntentFactory)

        try {
            // The result returns through onActivityResult. Because its code is not 102, it is
            // handed to ParseFacebookUtils.
            startActivityForResult(intent, 64207)
        } catch (ex: Exception) {
            Toast.makeText(
                this, "Error happened! Please try again later.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun rateApp() {
        // The market scheme opens the store listing for this package. If no app handles it, the
        // exception is only printed and the user sees nothing.
        val uri = Uri.parse("market://details?id=" + packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun showTrialDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("7-day Trial")
        alertDialogBuilder.setMessage(
            "You can get free 7-day trial VIP " +
                "member by sharing this app to your friends via Facebook. " +
                "\n\nNote: This trial can be used only one time."
        )
        // OK starts the Facebook login path. Cancel only dismisses the dialog.
        alertDialogBuilder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> requestFacebookLogin() })
        alertDialogBuilder.setNegativeButton("Cancel", null)
        alertDialogBuilder.show()
    }

    private fun showTrialStatusDialog(status: TrialStatus) {
        when (status) {
            // No dialog is shown for SUCCESS. startTrial has already put both dates on the local
            // user object, so the summary can show them while the second save is still running.
            TrialStatus.SUCCESS -> refreshTrialSummary()
            TrialStatus.ALREADY_USED_STILL_VALID -> {
                refreshTrialSummary()
                AlertDialog.Builder(this).setTitle(
                    "Trial Already Used"
                ).setMessage(
                    "You already used this trial before but it is still valid." +
                        " You can continue this free trial now.\n\nHope you enjoy learning English!"
                ).setPositiveButton(
                    "OK", null
                ).show()
            }
            TrialStatus.ALREADY_USED_EXPIRED -> {
                refreshTrialSummary()
                AlertDialog.Builder(this).setTitle(
                    "Trial Already Used"
                ).setMessage(
                    "You already used this trial before and it was expired." +
                        " You can continue as a free user or buy the VIP membership if you want a better experience." +
                        "\n\nHope you enjoy learning English!"
                ).setPositiveButton(
                    "OK", null
                ).show()
            }
            TrialStatus.LOGIN_ERROR -> AlertDialog.Builder(this).setTitle(
                "Trial Error"
            ).setMessage(
                "Cannot login your Facebook. Please try again later."
            ).setPositiveButton(
                "OK", null
            ).show()
            // A cancelled share ends silently.
            TrialStatus.USER_CANCELED -> {
            }
            else -> AlertDialog.Builder(this).setTitle(
                "Trial Error"
            ).setMessage(
                "Something went wrong. Please try again later."
            ).setPositiveButton(
                "OK", null
            ).show()
        }
    }

    private fun showSignOutDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // The confirming action is on the negative button and Cancel is on the neutral button.
        alertDialogBuilder.setTitle("Sign Out").setMessage(
            "Do you want to sign out this account?"
        ).setNeutralButton("Cancel", null).setNegativeButton(
            "Yes, sure!"
        ) { _, _ -> signOut() }.show()
    }

    /**
     * Signs out of both Firebase and Parse. The Parse logout runs in the background and is not
     * awaited before the local cleanup below.
     */
    private fun signOut() {
        FirebaseAuth.getInstance().signOut()
        ParseUser.logOutInBackground()

        val accountPref = preferenceFragment.findPreference<Preference>("pref_account") as? PreferenceGroup
        val userInfoPref = preferenceFragment.findPreference<Preference>("pref_user_info")
        // The user info entry is removed only when both the account group and the entry are found.
        if (accountPref != null && userInfoPref != null) accountPref.removePreference(userInfoPref)

        // use closes the Realm instance even if the transaction throws. Only MediaCollection rows
        // with a non-null objectId are deleted; rows without one are kept.
        Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            realm.where(MediaCollection::class.java)
                .isNotNull("objectId").findAll().deleteAllFromRealm()
            realm.commitTransaction()
        }
    }

    /**
     * The first save writes device time as a placeholder start. Once it succeeds, the start is
     * replaced with the server's updatedAt, and the end is set to updatedAt plus 7×24×60×60×1000 =
     * 604,800,000 ms. The second save's result is not checked.
     */
    private fun startTrial() {
        val user = ParseUser.getCurrentUser()
        user.put("trialStart", Date())
        user.saveInBackground(object : SaveCallback {
            override fun done(e: ParseException?) {
                if (e != null) {
                    e.printStackTrace()
                    showTrialStatusDialog(TrialStatus.UNKNOWN_ERROR)
                } else {
                    // Using updatedAt ties both dates to the time the save completed rather than
                    // to the device clock.
                    user.put("trialStart", user.updatedAt)
                    user.put("trialEnd", Date(user.updatedAt.time + 7 * 24 * 60 * 60 * 1000L))
                    user.saveInBackground()
                    showTrialStatusDialog(TrialStatus.SUCCESS)
                }
            }
        })
    }

    /**
     * A user who already has an email, a name and a Facebook link skips the login and goes
     * straight to the status check.
     */
    private fun requestFacebookLogin() {
        var user = ParseUser.getCurrentUser()
        if (user != null && user.email != null && user.get("name") != null
            && ParseFacebookUtils.isLinked(user)
        ) {
            val status = getTrialStatus(user)
            if (status != TrialStatus.SUCCESS) {
                showTrialStatusDialog(status)
            } else {
                showShareDialog()
            }
            return
        }
        // Start achieving Facebook user info using ParseFacebookUtils
        val permissions = listOf("email")
        ParseFacebookUtils.logInWithReadPermissionsInBackground(
            this, permissions,
            object : LogInCallback {
                override fun done(parseUser: ParseUser?, err: ParseException?) {
                    // The callback writes the login result into the captured user variable, and
                    // the Graph callback below reads it from there.
                    user = parseUser
                    if (err != null || user == null) {
                        showTrialStatusDialog(TrialStatus.LOGIN_ERROR)
                        return
                    }
                    // When the login already supplied an email and a name, the flow goes straight
                    // to the status check.
                    if (user!!.getEmail() != null && user!!.get("name") != null) {
                        val status = getTrialStatus(user)
                        if (status != TrialStatus.SUCCESS) {
                            showTrialStatusDialog(status)
                        } else {
                            showShareDialog()
                        }
                    } else {
                        // We need to achieve more Facebook user info.
                        val request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            GraphRequest.GraphJSONObjectCallback { jsonObject, response ->
                                if (jsonObject != null && response.getError() == null) {
                                    // optString returns an empty string for a missing field, so an
                                    // account without an email stores an empty email.
                                    user!!.setEmail(jsonObject.optString("email"))
                                    user!!.put("name", jsonObject.optString("name"))
                                    val userId = jsonObject.optString("id")
                                    val profileImage =
                                        "http://graph.facebook.com/" + userId + "/picture?type=large"
                                    user!!.put("profile_image", profileImage)
                                    user!!.saveInBackground()
                                    val status = getTrialStatus(user!!)
                                    if (status != TrialStatus.SUCCESS) {
                                        showTrialStatusDialog(status)
                                    } else {
                                        showShareDialog()
                                    }
                                } else {
                                    AppLogger.error(
                                        response.getError().toString()
                                    )
                                    showTrialStatusDialog(TrialStatus.LOGIN_ERROR)
                                }
                            }
                        )
                        val bundle = Bundle()
                        bundle.putString("fields", "email,name")
                        request.setParameters(bundle)
                        request.executeAsync()
                    }
                }
            }
        )
    }

    private fun showShareDialog() {
        // If the SDK cannot show a link share, the result is reported as UNKNOWN_ERROR and no
        // share opens.
        if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
            showTrialStatusDialog(TrialStatus.UNKNOWN_ERROR)
            return
        }
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse("https://links.example/landing?channel=Facebook"))
            .setShareHashtag(ShareHashtag.Builder().setHashtag("#VOALearningEnglish").build())
            .build()
        // The share result arrives through the callback registered in onCreate, where success
        // leads to startTrial.
        shareDialog.show(content)
    }

    /**
     * The client is built once, with pending one-time purchases enabled and this activity as its
     * purchases listener. A connection starts only while the client is not ready, and the setup
     * result arrives in onBillingSetupFinished.
     */
    private fun connectBilling() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            ).setListener(this).build()
        }

        if (billingClient == null || billingClient?.isReady() == false) {
            billingClient?.startConnection(this)
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Only purchases in the purchased state (1) are handled
        when (purchase.purchaseState) {
            // An already acknowledged purchase completes at once. Otherwise it is acknowledged
            // first and completes only when the response code is 0; any other code is logged and
            // the purchase is left unrecorded.
            1 -> if (purchase.isAcknowledged) {
                onPurchaseCompleted(purchase)
            } else {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    if (billingResult.responseCode == 0) {
                        onPurchaseCompleted(purchase)
                    } else AppLogger.log(
                        "Failed to acknowledge the purchase:\n" + billingResult.debugMessage
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * Holds the activity weakly. If the activity is gone when the response arrives, the price is
     * dropped. A non-zero response is ignored, and the match on the VIP id is posted to showPrice
     * on the UI thread.
     */
    private class SkuDetailsListener(private val activityRef: WeakReference<AboutActivity>) :
        ProductDetailsResponseListener {
        override fun onProductDetailsResponse(
            billingResult: BillingResult,
            result: QueryProductDetailsResult
        ) {
            if (billingResult.responseCode == 0) {
                result.productDetailsList.firstOrNull { it.productId == BillingProducts.vipProductId() }
                    ?.let {
                        activityRef.get()?.runOnUiThread { activityRef.get()?.showPrice(it) }
                    }
            }
        }
    }

    /**
     * Moves the restore result to the UI thread, clears purchaseInProgress, and then acknowledges
     * the first VIP purchase. An error code, or no VIP purchase in the list, is logged and shown
     * as a toast.
     */
    private class PurchaseRestoreListener(private val activityRef: WeakReference<AboutActivity>) :
        PurchasesResponseListener {
        override fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase>) {
            activityRef.get()?.runOnUiThread { onRestored(billingResult, list) }
        }

        private fun onRestored(billingResult: BillingResult, list: List<Purchase>) {
            // The flag is cleared only if the activity can still be reached through the weak
            // reference.
            activityRef.get()?.purchaseInProgress = false
            val purchase = list.firstOrNull { it.products.contains(BillingProducts.vipProductId()) }
            if (billingResult.responseCode == 0 && purchase != null) {
                activityRef.get()?.acknowledgePurchase(purchase)
            } else {
                AppLogger.log(
                    "Failed to restore purchase:\n" + billingResult.debugMessage + ")"
                )
                activityRef.get()?.let { activity ->
                    Toast.makeText(
                        activity,
                        "Cannot restore your purchase. Please check your Google Play account and try again later.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * The query covers one INAPP product, the VIP id, and its result goes to SkuDetailsListener.
     */
    private fun querySkuDetails() {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(BillingProducts.vipProductId())
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billingClient?.queryProductDetailsAsync(params, SkuDetailsListener(WeakReference(this)))
    }

    /**
     * A restore is skipped while another purchase or restore is pending, or when no client exists.
     * The flag is set before the async query and cleared in onRestored.
     */
    private fun restorePurchases() {
        if (purchaseInProgress) {
            return
        }

        val client = billingClient ?: return

        purchaseInProgress = true
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            PurchaseRestoreListener(WeakReference(this))
        )
    }

    /**
     * Stores the details for launchBillingFlow and puts the price in the VIP summary. For example,
     * the title "Go VIP" with the price "$4.99" gives "Go VIP, $4.99 for entire lifetime.", while
     * a missing or blank price gives the title alone.
     */
    internal fun showPrice(productDetails: ProductDetails) {
        this.productDetails = productDetails

        val price = productDetails.oneTimePurchaseOfferDetails?.formattedPrice?.trim().orEmpty()

        val proPref = preferenceFragment.findPreference<Preference>("pref_become_vip")
        if (proPref != null) {
            val title = this.getString(vn.dalrarix.VOALearningEnglish.R.string.BecomeVIPSummary)
            if (price.isEmpty()) {
                proPref.summary = title
            } else {
                proPref.summary = "$title, $price for entire lifetime."
            }
        }
    }

    private fun launchBillingFlow() {
        // The method returns silently when there is no client, the client is not ready, a request
        // is pending, or the details are not loaded yet.
        if (billingClient == null || !billingClient!!.isReady() || purchaseInProgress) {
            return
        }
        val products = productDetails ?: return
        val flowParams = BillingFlowParams.newBuilder().apply {
            setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(products).build())
            )
        }.build()
        // The flag is set before launching and is cleared in onPurchasesUpdated.
        purchaseInProgress = true
        billingClient?.launchBillingFlow(this, flowParams)
    }

    private fun onPurchaseCompleted(purchase: Purchase) {
        // The order id is recorded first, so the purchase is saved even when the list is not
        // rebuilt.
        AppLaunchGate.recordPurchase(this, purchase.orderId)
        // Refresh settings
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            showPreferences()
        }
    }
}
