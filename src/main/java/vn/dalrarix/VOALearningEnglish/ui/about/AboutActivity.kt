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
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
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
import com.parse.R
import com.parse.SaveCallback
import com.parse.facebook.ParseFacebookUtils
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import logging.core.Logger
import vn.dalrarix.VOALearningEnglish.DeviceChecks
import vn.dalrarix.VOALearningEnglish.ProductIds
import vn.dalrarix.VOALearningEnglish.data.models.CachedUser
import vn.dalrarix.sdk.utils.AppInfo
import vn.dalrarix.sdk.utils.ShareUtils
import vn.dalrarix.sdk.utils.TextStyler

@AndroidEntryPoint
class AboutActivity : Hilt_AboutActivity(), Preference.OnPreferenceClickListener, PurchasesUpdatedListener,
    BillingClientStateListener {
    enum class TrialStatus {
        SUCCESS, LOGIN_ERROR, USER_CANCELED, ALREADY_USED_STILL_VALID, ALREADY_USED_EXPIRED, UNKNOWN_ERROR
    }

    private lateinit var preferenceFragment: SettingsFragment
    private lateinit var callbackManager: CallbackManager
    private lateinit var shareDialog: ShareDialog

    private var billingClient: BillingClient? = null
    private var skuDetails: SkuDetails? = null
    internal var purchaseInProgress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (android.os.Build.VERSION.SDK_INT < 18) {
            toolbar.setTitle(
                getString(vn.dalrarix.VOALearningEnglish.R.string.About)
            )
        } else {

            toolbar.setTitle(
                TextStyler.styleTitle(
                    getString(vn.dalrarix.VOALearningEnglish.R.string.About)
                )
            )
        }
        setSupportActionBar(toolbar)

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

        showPreferences()

        if (!DeviceChecks.isPurchased(this)) {
            connectBilling()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != 102) {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data)
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        billingClient = null
        preferenceFragment.setPreferenceClickListener(null)
    }

    override fun onStart() {
        super.onStart()
        refreshTrialSummary()
        when (intent.action) {
            "trial" -> showTrialDialog()
            "buy" ->
                Task.delay(2000).continueWith(Continuation<Void?, Unit> {
                    launchBillingFlow()
                })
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
        purchaseInProgress = false
        // 0: OK, -1: service disconnected, 7: item already owned
        when (billingResult.responseCode) {
            0 -> {
                list?.firstOrNull { it.f() == ProductIds.getVipSku() }
                    ?.let {
                        acknowledgePurchase(it)
                    }
            }
            -1 -> connectBilling()
            7 -> restorePurchases()
            else ->
                Logger.log(
                    "onPurchasesUpdated with error:\n" + billingResult.debugMessage
                )
        }
    }

    override fun onBillingServiceDisconnected() {
        Logger.log("onBillingServiceDisconnected")
        connectBilling()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            Logger.log("Billing client is ready.")
            querySkuDetails()
        } else {
            Logger.log(
                "Billing client setup error:\n" + billingResult.debugMessage
            )
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.o()) {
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
        preferenceFragment = SettingsFragment()
        preferenceFragment.setPreferenceClickListener(this)

        // Show settings
        supportFragmentManager.beginTransaction().r(R.id.forever, preferenceFragment).i()
    }

    private fun sendContactEmail() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(
                Intent.EXTRA_SUBJECT,
                "[VOA Learning English][" + Build.MANUFACTURER + "-" + Build.MODEL + "-" +
                    Build.VERSION.SDK_INT + "-v" + AppInfo.getVersionName(this@AboutActivity) + "]"
            )
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
        }

        try {
            startActivity(Intent.createChooser(intent, "Send via"))
        } catch (ex: Exception) {
            Toast.makeText(
                this, "Error happened! Please try again later.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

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
        trialPref.l0(false)
        trialPref.u0(null)

        val trialStart = user.getDate("trialStart")
        val trialEnd = user.getDate("trialEnd")
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH)
        val todate = Date()

        var buffer = StringBuilder()
        buffer.append(dateFormat.format(trialStart)).append(" - ").append(dateFormat.format(trialEnd))
        buffer.append(if (trialEnd.compareTo(todate) > 0) " (Using)" else " (Expired)")

        trialPref.w0(buffer.toString())
    }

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
        val intent = ShareUtils.createShareChooser(this, sendIntent, "Share via...", ShareIntentFactory)

        try {
            startActivityForResult(intent, 64207)
        } catch (ex: Exception) {
            Toast.makeText(
                this, "Error happened! Please try again later.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun rateApp() {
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
        alertDialogBuilder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> requestFacebookLogin() })
        alertDialogBuilder.setNegativeButton("Cancel", null)
        alertDialogBuilder.show()
    }

    private fun showTrialStatusDialog(status: TrialStatus) {
        when (status) {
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
        alertDialogBuilder.setTitle("Sign Out").setMessage(
            "Do you want to sign out this account?"
        ).setNeutralButton("Cancel", null).setNegativeButton(
            "Yes, sure!"
        ) { _, _ -> signOut2() }.show()
    }

    private fun signOut2() {
        FirebaseAuth.getInstance().signOut()

        val accountPref = preferenceFragment.findPreference<Preference>("pref_account") as? PreferenceGroup
        val userInfoPref = preferenceFragment.findPreference<Preference>("pref_user_info")
        if (accountPref != null && userInfoPref != null) accountPref.P0(userInfoPref)

        val realm = Realm.getDefaultInstance()
        realm.d()
        realm.where(CachedUser::class.java)
            .p("objectId").j().b()
        realm.v()
    }

    private fun startTrial() {
        val user = ParseUser.getCurrentUser()
        user.put("trialStart", Date())
        user.saveInBackground(object : SaveCallback {
            override fun done(e: ParseException?) {
                if (e != null) {
                    e.printStackTrace()
                    showTrialStatusDialog(TrialStatus.UNKNOWN_ERROR)
                } else {
                    user.put("trialStart", user.updatedAt)
                    user.put("trialEnd", Date(user.updatedAt.time + 7 * 24 * 60 * 60 * 1000L))
                    user.saveInBackground()
                    showTrialStatusDialog(TrialStatus.SUCCESS)
                }
            }
        })
    }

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
                    user = parseUser
                    if (err != null || user == null) {
                        showTrialStatusDialog(TrialStatus.LOGIN_ERROR)
                        return
                    }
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
                                    Logger.logError(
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
        if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
            showTrialStatusDialog(TrialStatus.UNKNOWN_ERROR)
            return
        }
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse("https://links.example/landing?channel=Facebook"))
            .setShareHashtag(ShareHashtag.Builder().setHashtag("#VOALearningEnglish").build())
            .build()
        shareDialog.show(content)
    }

    private fun connectBilling() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        }

        if (billingClient == null || billingClient?.isReady() == false) {
            billingClient?.startConnection(this)
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Only purchases in the purchased state (1) are handled
        when (purchase.c()) {
            1 -> if (purchase.g()) {
                onPurchaseCompleted(purchase)
            } else {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .b(purchase.d()).build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    if (billingResult.responseCode == 0) {
                        onPurchaseCompleted(purchase)
                    } else Logger.log(
                        "Failed to acknowledge the purchase:\n" + billingResult.debugMessage
                    )
                }
            }
            else -> {
            }
        }
    }

    private class SkuDetailsListener(private val activityRef: WeakReference<AboutActivity>) :
        SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(
            billingResult: BillingResult,
            list: List<SkuDetails>?
        ) {
            if (billingResult.responseCode == 0) {
                list?.firstOrNull { it.b() == ProductIds.getVipSku() }
                    ?.let {
                        activityRef.get()?.showPrice(it)
                    }
            }
        }
    }

    private class PurchaseRestoreListener(private val activityRef: WeakReference<AboutActivity>) :
        PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(billingResult: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
            activityRef.get()?.purchaseInProgress = false
            if (billingResult.responseCode == 0 && !list.isNullOrEmpty()) {
                list.firstOrNull { it.d() == ProductIds.getVipSku() }
                    ?.let { activityRef.get()?.acknowledgePurchase(Purchase(it.a(), it.c())) }
            } else {
                Logger.log(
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

    private fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(listOf(ProductIds.getVipSku()))
            setType("inapp")
        }.build()
        billingClient?.querySkuDetailsAsync(params, SkuDetailsListener(WeakReference(this)))
    }

    private fun restorePurchases() {
        if (purchaseInProgress) {
            return
        }

        val purchases = billingClient?.queryPurchases("inapp") ?: return
        purchases.purchasesList?.firstOrNull { it.f() == ProductIds.getVipSku() }
            ?.let {
                acknowledgePurchase(it)
                return
            }

        purchaseInProgress = true
        billingClient?.queryPurchaseHistoryAsync(
            "inapp", PurchaseRestoreListener(WeakReference(this))
        )
    }

    internal fun showPrice(productDetails: SkuDetails) {
        skuDetails = productDetails

        val price = productDetails.a().trim()

        val proPref = preferenceFragment.findPreference<Preference>("pref_become_vip")
        if (proPref != null) {
            val title = this.getString(vn.dalrarix.VOALearningEnglish.R.string.BecomeVIPSummary)
            if (price.isEmpty()) {
                proPref.w0(title)
            } else {
                proPref.w0("$title, $price for entire lifetime.")
            }
        }
    }

    private fun launchBillingFlow() {
        if (billingClient == null || !billingClient!!.isReady() || purchaseInProgress) {
            return
        }
        val products = skuDetails ?: return
        val flowParams = BillingFlowParams.newBuilder().apply {
            setSkuDetails(products)
        }.build()
        purchaseInProgress = true
        billingClient?.launchBillingFlow(this, flowParams)
    }

    private fun onPurchaseCompleted(purchase: Purchase) {
        DeviceChecks.savePurchase(this, purchase.a())
        // Refresh settings
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            showPreferences()
        }
    }
}
