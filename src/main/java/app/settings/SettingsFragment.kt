/*
 * Builds the settings screen from a preference XML resource and binds its entries to AppSettings,
 * the signed-in Firebase user, the billing client and outgoing intents. onCreatePreferences runs
 * first and caches the account and dictionary preferences in fields. onCreateView then calls the
 * setup methods that read those fields, and starts billing only when
 * AppLaunchGate.isBillingEnabled reports false. Billing is a chain of callbacks: the connection
 * listener queries product details, which are stored and priced; a click launches the purchase
 * flow; and the update or restore result leads to acknowledgement, recording the purchase and
 * rebuilding the account group. The purchaseInProgress flag is shared by these steps to block a
 * second flow until a result arrives, and asynchronous callbacks reach the fragment only through
 * weak references.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference

import bolts.Task

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputLayout
import com.afollestad.materialdialogs.input.input
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.parse.ParseUser

import app.collection.CollectionService

import java.lang.ref.WeakReference
import java.util.Locale

import media.player.LocalStore

import app.di.AppConfig
import app.di.AppLaunchGate
import app.di.AppSettings
import app.di.AppSettings.DarkTheme
import app.di.AppSettings.RepeatMode
import app.di.BillingProducts

import app.util.AndroidUtils
import app.util.TranslateAppUtils

import app.logging.AppLogger

import widget.LoadingDialog

import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.ui.settings.ProfilePreference

/**
 * Settings fragment
 */
class SettingsFragment: BaseSettingsFragment(), Preference.OnPreferenceClickListener {
    /**
     * Cached by onCreatePreferences. setupAccountPreferences and refreshPreferenceVisibility add
     * and remove the account entries below in this group. When the XML has no such key it stays
     * null and setupAccountPreferences returns at once.
     */
    private var accountGroup: PreferenceGroup? = null
    private var becomeVipPref: Preference? = null
    private var restorePurchasePref: Preference? = null
    /**
     * Shown in place of the Become VIP and Restore Purchase entries when
     * AppLaunchGate.isBillingEnabled is true or after a purchase is recorded.
     * setupAccountPreferences marks it checked unconditionally.
     */
    private var vipMemberPref: CheckBoxPreference? = null
    /**
     * Removed from the group when no Firebase user is signed in, and re-added by
     * refreshPreferenceVisibility only when one is.
     */
    private var userProfilePref: ProfilePreference? = null
    private var dictSettingsGroup: PreferenceGroup? = null

    /**
     * These must be assigned before onCreateView runs, because the setup methods read appSettings
     * and appConfig there and signOutUser reads contentRepository. Reading one before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var appSettings: AppSettings
    lateinit var appConfig: AppConfig
    lateinit var contentRepository: CollectionService
    /**
     * Created lazily on the first voice-speed change and released in onDestroyView.
     */
    private var localStore: LocalStore? = null

    /**
     * Built at most once per view lifetime in connectBilling, then ended and cleared in
     * onDestroyView. Every billing call goes through a safe call or an early return, so it is
     * skipped while this is null.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set when a purchase flow or a restore query starts, and cleared by onPurchasesUpdated or
     * onRestorePurchasesResult. A second click before the result arrives is therefore ignored.
     */
    private var purchaseInProgress = false
    /**
     * Filled by updateLifetimePrice after a successful product query. startPurchaseFlow does
     * nothing until it is set.
     */
    private var productDetails: ProductDetails? = null

    companion object {}

    /**
     * Sets up the view and all preference groups, and connects billing unless the purchase has
     * already been recorded
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // onCreatePreferences has already run by now, so the cached preference fields that the
        // setup calls below read are in place.
        val root = super.onCreateView(inflater, container, savedInstanceState)

        // Billing is connected only when this check is false. That is the same condition under
        // which setupAccountPreferences keeps the Become VIP and Restore Purchase entries. When it
        // is true, those entries are removed and no client is created.
        if(!AppLaunchGate.isBillingEnabled(requireContext())) {
            connectBilling()
        }

        //Change background color
        root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.toolbar_background))
        // Adds an 8 dp left inset to the preference list. AndroidUtils.dpToPx converts it to
        // pixels for the screen density.
        listView?.setPadding(AndroidUtils.dpToPx(8), 0, 0, 0)

        //Refresh account group preferences
        setupAccountPreferences()

        //Update view
        setupPlaybackPreferences()
        setupDictionaryPreferences()
        setupAboutPreferences()
        setupMoreAppsPreferences()
        return root
    }

    /**
     * Releases the local store and the billing connection
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Both resources are tied to the view and not to the fragment, because onCreateView
        // reconnects billing each time the view is rebuilt. Clearing the fields lets
        // connectBilling build a fresh client and lets the voice-speed listener create a new store
        // next time.
        localStore?.release()
        localStore = null
        billingClient?.endConnection()
        billingClient = null
    }

    /**
     * Connect billing service
     */
    private fun connectBilling() {
        // Callbacks hold only a weak reference, so a pending billing call does not keep a
        // destroyed fragment reachable. Each one checks get() for null before acting.
        val weakRef = WeakReference(this)
        val listener = PurchasesUpdatedListener { result: BillingResult, purchases: MutableList<Purchase>? -> onPurchasesUpdated(weakRef, result, purchases) }

        if(billingClient == null) {
            // Built from the application context so the client does not hold on to the activity.
            // Pending purchases are enabled for one-time products, and purchase updates are routed
            // to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(requireContext().applicationContext)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build())
                .setListener(listener)
                .build()
        }

        // When the client is already connected this returns, so a reconnect request does not start
        // a second connection. Otherwise the setup result arrives in BillingListener, which
        // queries product details on success.
        if(billingClient?.isReady == true) return
        billingClient?.startConnection(BillingListener(weakRef))
    }

    /**
     * Create preference categories
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Each lookup returns null when its key is missing from the XML, and the rest of the class
        // treats these fields as optional.
        setPreferencesFromResource(R.xml.preferences, rootKey)
        accountGroup = findPreference("pref_account")
        becomeVipPref = findPreference("pref_become_vip")
        restorePurchasePref = findPreference("pref_restore_purchase")
        vipMemberPref = findPreference("pref_vip_member")
        userProfilePref = findPreference("pref_user_profile")
        dictSettingsGroup = findPreference("pref_dict_settings")
    }

    /**
     * Process Preferences click events
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        //Handle url preference
        when(preference.key) {
            "pref_rate" -> {
                // Opens this app's store listing through AndroidUtils.
                AndroidUtils.openPlayStore(requireContext(), "vn.dalrarix.VOALearningEnglish")
            }
            "pref_share" -> shareApp()
            "pref_contact" -> sendFeedbackEmail()
            "pref_policy" -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/policy.html"))
                startActivity(browserIntent)
            }
            "pref_user_profile" -> showEditProfileDialog()
            "pref_become_vip" -> startPurchaseFlow()
            "pref_restore_purchase" -> restorePurchases()
        }

        // Returns true for every key, marking the click as handled even for keys not listed above.
        return true
    }

    /**
     * Share application information
     */
    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "VOA Learning English app")
        intent.putExtra(Intent.EXTRA_TEXT, "https://link.example/landing")
        // The chooser lets the user pick a target app. If no activity can be started, the
        // exception is caught and turned into a toast.
        val chooser = Intent.createChooser(intent, "Share via...")
        try {
            startActivity(chooser)
        }
        catch (e: Exception) {
            Toast.makeText(requireContext(), "Error happened! Please try again later.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Send feedback email
     */
    private fun sendFeedbackEmail() {
        val intent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        intent.type = "message/rfc822"
        // The subject carries the device maker, model, SDK level and app version in brackets. For
        // example, a report from SDK 34 running version 2.1 ends in "-34-v2.1]".
        intent.putExtra(Intent.EXTRA_SUBJECT, "[VOA Learning English][" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.SDK_INT + "-v" + AndroidUtils.getAppVersionName(requireContext()) + "]")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        try {
            startActivity(Intent.createChooser(intent, "Send via"))
        }
        catch (e: Exception) {
            Toast.makeText(requireContext(), "Error happened! Please try again later.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Display edit profile dialog
     */
    private fun showEditProfileDialog() {
        // Returns silently when no user is signed in. The input is prefilled with the current
        // display name.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        MaterialDialog(requireContext()).show {
            title(text = "Update Profile")
            // Receives the entered text once the dialog's action button submits it and passes it
            // to updateDisplayName, which saves it to the Firebase profile.
            input(hint = null, prefill = user.displayName) { dialog, text ->
                // Text submitted with the action button
                dialog.dismiss()
                updateDisplayName(text.toString())
            }
            positiveButton(text = "Save")
            negativeButton(text = "Cancel")
            // The input layout exists only after input() has run, so its hint and clear-text icon
            // are set afterwards.
            getInputLayout().hint = "Name"
            getInputLayout().endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }
    }

    /**
     * Sign out dialog
     */
    private fun showSignOutDialog() {
        // Reached through the profile preference's clickListener. Only the "Yes, sure!" button,
        // placed in the negative slot, signs out; Cancel just closes the dialog.
        AlertDialog.Builder(requireContext())
                .setTitle("Sign Out")
                .setMessage("Do you want to sign out this account?")
                .setNeutralButton("Cancel", null)
                .setNegativeButton("Yes, sure!") { _, _ ->
                    signOutUser()
                }.show()
    }

    /**
     * Update user display name
     */
    private fun updateDisplayName(name: String) {
        // Returns before any dialog is shown if the user has signed out in the meantime.
        val user = FirebaseAuth.getInstance().currentUser ?: return

        //Display loading dialog
        val dialog = LoadingDialog(requireContext(), "Saving...").show()
        val profileChangeRequest = UserProfileChangeRequest.Builder().setDisplayName(name).build()

        val weakRef = WeakReference(this)
        // The completion callback can run after the fragment is gone, so it reaches the fragment
        // only through weakRef. It touches the preference or the context only while they still
        // exist, and it closes the loading dialog in either outcome.
        user.updateProfile(profileChangeRequest).continueWith { task ->
            //Hide loading dialog
            dialog.dismiss()

            //Update display name, or tell of the failure
            val fragment = weakRef.get()
            // On success only the local preference title changes. The Firebase profile itself was
            // already updated by the request.
            if (task.isSuccessful) fragment?.userProfilePref?.title = name
            else fragment?.context?.let { Toast.makeText(it, "Error happened! Please try again later.", Toast.LENGTH_LONG).show() }
        }
    }

    /**
     * Setup account preferences
     */
    private fun setupAccountPreferences() {
        // Without the account group, none of the account entries below are configured.
        if(accountGroup == null) return

        //Show in uppercase
        accountGroup?.apply {
            // The title is uppercased with Locale.ROOT so the result does not depend on the device
            // language's casing rules.
            title = title.toString().uppercase(Locale.ROOT)
        }

        //Set preference click event
        becomeVipPref?.onPreferenceClickListener = this
        restorePurchasePref?.onPreferenceClickListener = this

        //Update VIP preference
        vipMemberPref?.isChecked = true

        //Remove "Become VIP" and "Restore Purchase" preference
        val context = requireContext()
        // When true, the purchase entries are removed and the VIP member entry stays. When false,
        // the purchase entries stay and the VIP entry is removed, so exactly one of the two states
        // is visible.
        if(AppLaunchGate.isBillingEnabled(context)) {
            becomeVipPref?.let { accountGroup?.removePreference(it) }
            restorePurchasePref?.let { accountGroup?.removePreference(it) }
        }
        else {
            vipMemberPref?.let { accountGroup?.removePreference(it) }
        }

        //Display user profile
        val user = FirebaseAuth.getInstance().currentUser
        if(user != null) {
            // A weak reference keeps the lambda stored on the preference from holding the
            // fragment.
            val weakRef = WeakReference(this)
            userProfilePref?.onPreferenceClickListener = this
            // Two handlers are installed. onPreferenceClickListener routes through
            // onPreferenceClick to showEditProfileDialog, while this lambda opens the sign-out
            // dialog.
            userProfilePref?.clickListener = { weakRef.get()?.showSignOutDialog() }
            userProfilePref?.layoutResource = R.layout.preference_profile

            //Display user profile
            userProfilePref?.title = user.displayName
            // The summary is built from the trimmed email and the first provider entry. A provider
            // id other than "password" is appended as "(via id)", or shown alone as "via id" when
            // the email is missing or blank. A password provider leaves just the email.
            var summary = user.email?.trim() ?: ""
            val provider = user.providerData.firstOrNull()
            if(provider != null && provider.providerId != "password") {
                summary = if(summary.isNotEmpty()) "$summary (via ${provider.providerId})"
                else "via ${provider.providerId}"
            }
            userProfilePref?.summary = summary
            // A placeholder icon is shown until the photo task below completes.
            userProfilePref?.icon = AppLaunchGate.profilePlaceholder(requireContext())

            //Load user profile photo
            val photoTask = AppLaunchGate.loadProfilePhoto(user)
            // The callback runs on the UI thread, and only when the task succeeds. The bitmap is
            // applied only while the fragment and its context still exist, so a failed or late
            // load leaves the placeholder in place.
            photoTask.onSuccess({ task ->
                weakRef.get()?.let { fragment ->
                    val context = fragment.context
                    if(context != null) {
                        fragment.userProfilePref?.icon = BitmapDrawable(context.resources, task.result)
                    }
                }
            }, Task.UI_THREAD_EXECUTOR)

        }
        else {
            //Remove user profile preference
            userProfilePref?.let { accountGroup?.removePreference(it) }
        }
    }

    /**
     * Setup about preferences
     */
    private fun setupAboutPreferences() {
        //Show in uppercase
        findPreference<Preference>("pref_about")?.apply {
            title = title.toString().uppercase(Locale.ROOT)
        }

        //Get app current version
        findPreference<Preference>("pref_version")?.apply {
            // The version summary is read from AndroidUtils each time the view is created.
            summary = AndroidUtils.getAppVersionName(requireContext())
        }

        //Set preference on click event
        findPreference<Preference>("pref_share")?.onPreferenceClickListener = this
        // All four keys route to onPreferenceClick, which dispatches by key.
        findPreference<Preference>("pref_rate")?.onPreferenceClickListener = this
        findPreference<Preference>("pref_contact")?.onPreferenceClickListener = this
        findPreference<Preference>("pref_policy")?.onPreferenceClickListener = this

        //Setup notification switch
        findPreference<SwitchPreference>("pref_notification")?.apply {
            // The switch state is loaded from AppSettings, and each change is written straight
            // back. Returning true accepts the change so the switch flips. The other switches in
            // this class follow the same load-and-write-back pattern.
            isChecked = appSettings.notificationsEnabled
            setOnPreferenceChangeListener { _, newValue ->
                appSettings.notificationsEnabled = newValue as Boolean
                true
            }
        }
    }

    /**
     * Setup playback preferences
     */
    private fun setupPlaybackPreferences() {
        //Show in uppercase
        findPreference<Preference>("pref_content_settings")?.apply {
            title = title.toString().uppercase(Locale.ROOT)
        }

        //Get current settings
        val audioQualityPref = findPreference<ListPreference>("pref_audio_quality")
        audioQualityPref?.apply {
            // The stored quality is clamped to 0..1 so an out-of-range value still selects an
            // entry. For example, a stored 3 becomes index 1.
            val audioQuality = appSettings.audioQuality.clamp(0, 1)
            setValueIndex(audioQuality)
            summary = entry

            //Set change event
            setOnPreferenceChangeListener { _, newValue ->
                val newAudioQuality = audioQualityPref.findIndexOfValue(newValue as String)
                appSettings.audioQuality = newAudioQuality

                //Update summary
                audioQualityPref.summary = audioQualityPref.entries[newAudioQuality]
                true
            }
        }

        val videoQualityPref = findPreference<ListPreference>("pref_video_quality")
        videoQualityPref?.apply {
            // Video quality is stored in the range -1..1, while list indices run 0..2, so the
            // value is shifted by one. A stored -1 selects index 0 and a stored 1 selects index 2;
            // values outside the range are clamped first.
            val videoQuality = appSettings.videoQuality.clamp(-1, 1)
            setValueIndex(videoQuality + 1)
            summary = entry

            //Set change event
            setOnPreferenceChangeListener { _, newValue ->
                val newVideoQualityIndex = videoQualityPref.findIndexOfValue(newValue as String)
                // This is the reverse shift: choosing index 0 stores -1, index 1 stores 0 and
                // index 2 stores 1.
                appSettings.videoQuality = newVideoQualityIndex - 1

                //Update summary
                videoQualityPref.summary = videoQualityPref.entries[newVideoQualityIndex]
                true
            }
        }

        //Setup transcript tracking switch
        findPreference<SwitchPreference>("pref_transcript_tracking")?.apply {
            // Loaded from and written back to AppSettings, like the notification switch.
            isChecked = appSettings.transcriptTracking
            setOnPreferenceChangeListener { _, newValue ->
                appSettings.transcriptTracking = newValue as Boolean
                true
            }
        }

        //Setup headset disconnect switch
        findPreference<SwitchPreference>("pref_headset_disconnect")?.apply {
            // Same pattern, backed by AppSettings.headsetDisconnect.
            isChecked = appSettings.headsetDisconnect
            setOnPreferenceChangeListener { _, newValue ->
                appSettings.headsetDisconnect = newValue as Boolean
                true
            }
        }

        //Setup dark theme preference
        findPreference<ListPreference>("pref_dark_theme")?.apply {
            // The summary and the selected value come from the stored DarkTheme. The list's values
            // are the enum's integer values written as strings, which is why newValue is parsed
            // with toInt below.
            summary = appSettings.darkTheme.label
            value = appSettings.darkTheme.value.toString()
            setOnPreferenceChangeListener { _, newValue ->
                val newDarkTheme = DarkTheme.fromValue((newValue as String).toInt())
                // fromValue may return null. In that case nothing is stored or applied, and the
                // change is still accepted.
                newDarkTheme?.let {
                    appSettings.darkTheme = it
                    summary = it.label
                    // The theme is applied immediately through AppLaunchGate, in addition to being
                    // saved.
                    AppLaunchGate.applyTheme(it)
                }
                true
            }
        }

        //Setup repeat mode preference
        findPreference<ListPreference>("pref_repeat_mode")?.apply {
            // Follows the dark theme pattern with RepeatMode, but only saves the mode and updates
            // the summary; nothing is applied immediately.
            summary = appSettings.repeatMode.label
            value = appSettings.repeatMode.value.toString()
            setOnPreferenceChangeListener { _, newValue ->
                val newRepeatMode = RepeatMode.fromValue((newValue as String).toInt())
                newRepeatMode?.let {
                    appSettings.repeatMode = it
                    summary = it.label
                }
                true
            }
        }

        //Setup auto hide player controls switch
        findPreference<SwitchPreference>("pref_auto_hide_player_controls")?.apply {
            // Same pattern, backed by AppSettings.autoHidePlayerControls.
            isChecked = appSettings.autoHidePlayerControls
            setOnPreferenceChangeListener { _, newValue ->
                appSettings.autoHidePlayerControls = newValue as Boolean
                true
            }
        }
    }

    /**
     * Setup dictionary preferences
     */
    private fun setupDictionaryPreferences() {
        //Show in uppercase
        dictSettingsGroup?.apply {
            title = title.toString().uppercase(Locale.ROOT)
        }

        //Setup auto pronunciation switch
        findPreference<SwitchPreference>("pref_auto_pronunciation")?.apply {
            isChecked = appSettings.autoPronunciation
            setOnPreferenceChangeListener { _, newValue ->
                appSettings.autoPronunciation = newValue as Boolean
                true
            }
        }

        findPreference<ListPreference>("pref_voice_speed")?.apply {
            // Starts from the index of the "1.0" entry as a fallback, then scans the entry values
            // for one whose parsed float equals the stored speed. For example, a stored 1.5
            // selects the "1.5" entry, while a stored 1.3 with no matching entry keeps the 1.0
            // default.
            var valueIndex = this.findIndexOfValue("1.0")
            for(value in entryValues) {
                val voiceSpeed = value.toString().toFloatOrNull()
                if(voiceSpeed == appSettings.voiceSpeed) {
                    valueIndex = this.findIndexOfValue(value.toString())
                    break
                }
            }
            // Selecting by index also sets the summary to that entry's label.
            setValueIndex(valueIndex)
            summary = entry

            setOnPreferenceChangeListener { _, newValue ->
                val voiceSpeed = (newValue as String).toFloat()
                appSettings.voiceSpeed = voiceSpeed

                //Update summary
                this.summary = "${newValue}x"

                //Save voice speed in local store
                if(localStore == null) {
                    // The store is created on the first change using the application context, and
                    // released in onDestroyView.
                    val appContext = requireContext().applicationContext
                    localStore = LocalStore(appContext)
                }

                // Saves the speed together with its display label. For example, choosing "1.5"
                // saves the label "1.5x" and the value 1.5.
                localStore?.saveVoiceSpeed("${newValue}x", voiceSpeed)

                true
            }
        }

        //Setup translate app switch
        val translateAppSwitch = findPreference<SwitchPreference>("pref_use_translate_app")
        translateAppSwitch?.apply {
            //Display translate app preference if translate application has been installed on the device
            val context = requireContext()
            // When the translate app is not installed, the switch is removed from the dictionary
            // group instead of being wired up.
            if(TranslateAppUtils.isInstalled(context)) {
                isChecked = appSettings.useTranslateApp
                setOnPreferenceChangeListener { _, newValue ->
                    appSettings.useTranslateApp = newValue as Boolean
                    true
                }
            }
            else dictSettingsGroup?.removePreference(translateAppSwitch)
        }
    }

    /**
     * Setup More App preferences
     */
    private fun setupMoreAppsPreferences() {
        findPreference<PreferenceGroup>("pref_more_apps")?.apply {
            //Show in uppercase
            title = title.toString().uppercase(Locale.ROOT)
            // An empty list removes the whole group from the screen. Otherwise the group's
            // children from the XML are cleared and rebuilt from appConfig.moreApps, one
            // preference per entry map.
            if(appConfig.moreApps.isEmpty()) preferenceScreen.removePreference(this)
            else {
                removeAll()
                for(app in appConfig.moreApps) {
                    val preference = Preference(requireContext())
                    // Each app is a map read by the keys name, detail, link and icon. A missing
                    // key falls back to an empty string.
                    preference.title = app["name"] ?: ""
                    preference.summary = app["detail"] ?: ""
                    addPreference(preference)

                    preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        // Opened through openUrl, which catches and prints any failure, including
                        // one caused by an empty or unhandled link.
                        openUrl(app["link"] ?: "")
                        true
                    }

                    val iconUrl = app["icon"] ?: ""
                    // The icon is loaded asynchronously by Universal Image Loader and set on the
                    // captured preference when loading completes. Entries without an icon URL get
                    // no icon.
                    if(iconUrl.isNotEmpty()) {
                        ImageLoader.getInstance().loadImage(iconUrl, object: SimpleImageLoadingListener() {
                            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                                val drawable = BitmapDrawable(preference.context.resources, loadedImage)
                                preference.icon = drawable
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Open external url
     */
    private fun openUrl(url: String) {
        // Any failure to start the activity, such as no app handling the URL, is caught and only
        // printed.
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Query product details
     */
    private fun queryProductDetails() {
        // Asks for a single one-time (INAPP) product: the VIP id from BillingProducts.
        val ds = listOf(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(BillingProducts.vipProductId())
            .setProductType(BillingClient.ProductType.INAPP)
            .build())

        val params = QueryProductDetailsParams.newBuilder().setProductList(ds).build()

        val weakRef = WeakReference(this)
        // On an OK response the matching product is passed to updateLifetimePrice on the UI thread
        // through Task.UI_THREAD_EXECUTOR. A failed response or a missing product leaves
        // productDetails null, so startPurchaseFlow keeps returning early.
        billingClient?.queryProductDetailsAsync(params) { result, productDetailsResult ->
            if(result.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
            val productDetails = productDetailsResult.productDetailsList.find { it.productId == BillingProducts.vipProductId() }
            if(productDetails != null) Task.call({
                weakRef.get()?.let { fragment ->
                    fragment.updateLifetimePrice(productDetails)
                }
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    /**
     * Restore purchases and unlock premium features
     */
    private fun restorePurchases() {
        // Ignored while a purchase flow or another restore is running, and when no billing client
        // exists because billing was never connected.
        if(purchaseInProgress) return
        val client = billingClient ?: return

        val weakRef = WeakReference(this)
        // Set before the asynchronous query; onRestorePurchasesResult clears it.
        purchaseInProgress = true
        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        // The result is moved to the UI thread before it can show a toast or change preferences.
        client.queryPurchasesAsync(queryPurchasesParams) { result, purchases ->
            Task.call({ onRestorePurchasesResult(weakRef, result, purchases) }, Task.UI_THREAD_EXECUTOR)
        }
    }

    /**
     * Sign out to flush playlist data
     */
    private fun signOutUser() {
        //Flush local playlist data
        contentRepository.clear()

        //Clear last response of the service request
        val userId = AppLaunchGate.currentUserId()
        // With a current user id, this removes that user's playlist LastUpdated entry from the
        // voale.prefs file. With no id, nothing is removed. The id is read before the Firebase
        // sign-out below.
        if(userId != null) requireContext().getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)
            .edit().remove("LastUpdated|Playlists|$userId").apply()

        //Sign out current user
        FirebaseAuth.getInstance().signOut()

        //Sign out from Parse
        ParseUser.logOutInBackground()

        //Remove user profile preference
        userProfilePref?.let { accountGroup?.removePreference(it) }
    }

    /**
     * Start purchase process
     */
    fun startPurchaseFlow() {
        // This needs, in order: a client, a ready connection, no flow already running, and product
        // details loaded by queryProductDetails. If any of these is missing, it returns silently.
        val client = billingClient ?: return
        if(!client.isReady || purchaseInProgress) return

        val productDetails = this.productDetails ?: return
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .build()

        // The flag is set before launching. The outcome arrives in onPurchasesUpdated through the
        // client's PurchasesUpdatedListener, which clears the flag.
        purchaseInProgress = true
        billingClient?.launchBillingFlow(requireActivity(), flowParams)
    }

    /**
     * Update lifetime price
     */
    private fun updateLifetimePrice(productDetails: ProductDetails) {
        //Store product details for later using
        this.productDetails = productDetails

        //Get product price
        val price = productDetails.oneTimePurchaseOfferDetails?.formattedPrice?.trim()

        //Update "Become VIP" preference
        val description = getString(R.string.vip_features_detail)
        // Without a formatted price, the summary is just the feature text. Otherwise the price is
        // appended; for example, a price of 1.99 yields the feature text followed by ", 1.99 for
        // entire lifetime."
        if(price.isNullOrEmpty()) becomeVipPref?.summary = description
        else becomeVipPref?.summary = description + ", $price for entire lifetime."
    }

    /**
     * Handle purchasing detail
     */
    private fun handlePurchase(purchase: Purchase) {
        // Only purchases in the PURCHASED state are processed; pending or other states are
        // ignored.
        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            //Save purchase information
            if(!purchase.isAcknowledged) {
                // An unacknowledged purchase is acknowledged first and recorded only after the
                // acknowledgement returns OK. An already acknowledged purchase is recorded at once
                // in the else branch.
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                    if(result.responseCode == BillingClient.BillingResponseCode.OK) {
                        //Save purchase information
                        val context = requireContext()
                        // Recording through AppLaunchGate comes before the refresh, which then
                        // shows the VIP entry.
                        AppLaunchGate.recordPurchase(context, purchase.orderId)

                        //Refresh account group preferences
                        refreshPreferenceVisibility()
                    }
                    else AppLogger.log("Failed to acknowledge the purchase:\n${result.debugMessage}")
                }
            }
            else {
                //Save purchase information
                val context = requireContext()
                AppLaunchGate.recordPurchase(context, purchase.orderId)

                //Refresh account group preferences
                refreshPreferenceVisibility()
            }
        }
    }

    /**
     * Refresh preference display based on account state such as VIP status, user profile
     */
    private fun refreshPreferenceVisibility() {
        //Refresh account group preferences
        if(!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        // This does nothing unless the fragment is at least RESUMED, so a result that arrives
        // while the screen is paused leaves the old entries. Otherwise the group is emptied and
        // rebuilt with the VIP member entry, plus the profile entry when a user is signed in,
        // which drops Become VIP and Restore Purchase.
        accountGroup?.let {
            it.removeAll()
            vipMemberPref?.let { preference -> accountGroup?.addPreference(preference) }
            if(FirebaseAuth.getInstance().currentUser != null) {
                userProfilePref?.let { preference -> accountGroup?.addPreference(preference) }
            }
        }
    }

    /**
     * Method is called when required purchases are ready to be processed
     */
    private fun onRestorePurchasesResult(weakRef: WeakReference<SettingsFragment>, result: BillingResult, purchases: List<Purchase>) {
        //Clear purchase in progress
        weakRef.get()?.purchaseInProgress = false

        //Find VIP product
        val purchase = purchases.find { it.products.contains(BillingProducts.vipProductId()) }
        // The first purchase whose products include the VIP id goes to handlePurchase. An empty
        // list, or one without that id, is treated as a failed restore.
        if(purchase != null) weakRef.get()?.handlePurchase(purchase)
        else {
            // The logged debug message comes from the query result, even when the query succeeded
            // but returned no VIP purchase.
            AppLogger.log("Failed to restore purchase:\n${result.debugMessage})")

            //Display toast
            val context = weakRef.get()?.context
            Toast.makeText(context, "Cannot restore your purchase. Please check your Google Play account and try again later.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handle purchase results
     */
    private fun onPurchasesUpdated(weakRef: WeakReference<SettingsFragment>, result: BillingResult, purchases: List<Purchase>?) {
        // If the fragment has been collected, everything is skipped, including clearing the flag.
        val fragment = weakRef.get() ?: return

        //Clear purchase in progress
        fragment.purchaseInProgress = false

        when(result.responseCode) {
            // On OK, only the purchase containing the VIP product id is handled. A null list or
            // other products are ignored.
            BillingClient.BillingResponseCode.OK -> if(purchases != null) {
                val purchase = purchases.find { it.products.contains(BillingProducts.vipProductId()) }
                if(purchase != null) fragment.handlePurchase(purchase)
            }
            //The item is already owned, so restore it
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> fragment.restorePurchases()
            // A lost service reconnects through connectBilling. The purchase itself is not
            // relaunched.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> fragment.connectBilling()
            else -> AppLogger.log("onPurchasesUpdated with error:\n${result.debugMessage}")
        }
    }

    /**
     * Billing listener
     */
    private class BillingListener(private val weakRef: WeakReference<SettingsFragment>): BillingClientStateListener {
        /**
         * Callback triggered in order to notify that billing set up is complete
         */
        override fun onBillingSetupFinished(result: BillingResult) {
            // Only a successful setup triggers the product query. A failed setup is logged and not
            // retried here.
            if(result.responseCode == BillingClient.BillingResponseCode.OK) {
                AppLogger.log("Billing client is ready.")

                //The BillingClient is ready, query product details
                weakRef.get()?.queryProductDetails()
            }
            else AppLogger.log("Billing client setup error:\n${result.debugMessage}")
        }

        /**
         * Callback triggered when the connection to the billing service is lost
         */
        override fun onBillingServiceDisconnected() {
            AppLogger.log("onBillingServiceDisconnected")
            // Reconnects immediately when the service drops. connectBilling reuses the existing
            // client and returns early if it is already ready.
            weakRef.get()?.connectBilling()
        }
    }

}

/**
 * Caps an integer value to a range
 */
private fun Int.clamp(min: Int, max: Int): Int {
    // Values below min become min and values above max become max, assuming min <= max. For
    // example, 5.clamp(0, 1) is 1 and -3.clamp(-1, 1) is -1.
    if(this < min) return min
    if(this > max) return max
    return this
}
