/*
 * Drives an About and account settings screen: a preferences fragment supplies the rows and sends
 * each click here, where one key switch starts a VIP purchase, a purchase restore, a
 * Facebook-share free trial, sign-out, sharing, rating, contacting support or the policy page.
 * Purchases go through Google Play billing via BillingHelper or through the Amazon Appstore
 * listener, and the billingReady and amazonUserDataReady flags, set asynchronously after onCreate,
 * decide which store is offered. The trial runs from a confirm dialog through Parse/Facebook
 * login, an optional Graph fetch of email and name, a status check on the Parse user and the share
 * dialog, and ends by saving trial dates. isStarted gates UI updates from callbacks, and
 * onActivityResult routes results by request code: 100 for Play purchase, 102 for sharing,
 * anything else to Parse Facebook login.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import io.realm.Realm;
import app.analytics.Analytics;
import app.di.AppLaunchGate;
import app.links.MediaCollection;
import app.logging.AppLogger;
import app.util.AndroidUtils;
import vn.dalrarix.VOALearningEnglish.AppConstants;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.fragments.PreferencesFragment;
import vn.dalrarix.VOALearningEnglish.util.AppUtils;
import vn.dalrarix.VOALearningEnglish.util.BillingHelper;
import vn.dalrarix.VOALearningEnglish.util.IabInventory;
import vn.dalrarix.VOALearningEnglish.util.IabPurchase;
import vn.dalrarix.VOALearningEnglish.util.IabResult;
import vn.dalrarix.VOALearningEnglish.util.InventoryPurchase;

/**
 * Acts as the preference click listener itself, so every row of the fragment is handled by one
 * switch on preference keys.
 */
public class AboutActivity extends FragmentActivity implements Preference.OnPreferenceClickListener {

    /**
     * Outcome of a trial attempt; showTrialResult maps each value to a row refresh, a dialog or
     * nothing, and getTrialStatus uses SUCCESS to mean a trial may still be started.
     */
    public enum TrialStatus {
        SUCCESS, LOGIN_ERROR, USER_CANCELED,
        ALREADY_USED_STILL_VALID, ALREADY_USED_EXPIRED, UNKNOWN_ERROR
    }

    private PreferencesFragment preferenceFragment;

    /**
     * Set true only after Play billing setup succeeds; together with amazonUserDataReady it picks
     * the store in startVipPurchase and restorePurchase.
     */
    private boolean billingReady;
    private BillingHelper billingHelper;
    /**
     * Keeps a second Play purchase or restore from starting; it is cleared in their finish
     * callbacks, and while it is set queryBillingInventory skips the price lookup.
     */
    private boolean purchaseInProgress = false;

    /**
     * Written from the Amazon listener callback; it stays false until a SUCCESSFUL user-data
     * response arrives, so Amazon is not offered before then.
     */
    private boolean amazonUserDataReady;
    /**
     * Inner-class listener whose callbacks write amazonUserDataReady and call showVipMemberState
     * on this activity.
     */
    private PurchasingResponseListener purchaseListener;

    /**
     * True between onStart and onStop; asynchronous callbacks check it before touching dialogs or
     * preferences.
     */
    private boolean isStarted;

    /**
     * Receives the Facebook share result once onActivityResult forwards request code 102 to it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 18 the plain string is used as the title; from API 18 on it goes through
        // formatTitle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mToolbar.setTitle(getString(R.string.About));
        }
        else{
            mToolbar.setTitle(vn.dalrarix.sdk.util.TextUtils.formatTitle(getString(R.string.About)));
        }
        setSupportActionBar(mToolbar);

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // The callback is registered under request code 102, matching the onActivityResult branch
        // that feeds callbackManager; a finished share starts the trial period, while cancel and
        // error report a trial status instead.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onShared(result);
            }

            public void onShared(Sharer.Result result) {
                startTrialPeriod();
            }

            @Override
            public void onCancel() {
                showTrialResult(TrialStatus.USER_CANCELED);
            }

            @Override
            public void onError(FacebookException error) {
                showTrialResult(TrialStatus.UNKNOWN_ERROR);
            }
        }, 102);

        // The fragment gets this activity as its click listener before it is attached, so every
        // row click reaches onPreferenceClick.
        preferenceFragment = new PreferencesFragment();
        preferenceFragment.setClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, preferenceFragment).commit();

        // Both stores start their asynchronous setup here and set their readiness flags later from
        // callbacks, so a purchase request made right after launch may find neither store ready.
        initBilling();
        registerAmazonListener();

        Analytics.logScreen("About");
    }

    @Override
    public void onStart() {
        super.onStart();
        Crashlytics.log("Starting AboutActivity");
        // Set before showTrialInfo and the action handling, so callbacks arriving from now on may
        // update the UI.
        isStarted = true;
        showTrialInfo();
        String action = getIntent().getAction();
        // An intent action of "trial" opens the trial dialog directly; "buy" waits 2000 ms before
        // starting the purchase, which leaves room for the billing setup and Amazon user-data
        // callbacks to set their flags.
        if (TextUtils.equals(action, "trial")) {
            showTrialDialog();
        }
        else if (TextUtils.equals(action, "buy")) {
            new Handler().postDelayed(this::requestVipPurchase, 2000);
        }
    }

    void requestVipPurchase() {
        startVipPurchase();
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.log("Stopping AboutActivity");
        // Cleared so later callbacks skip UI work while the screen is not visible.
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is disposed only if setup succeeded; after disposal it is set to null, so
        // onActivityResult and onBillingSetupFinished treat it as gone.
        if (billingHelper != null && billingReady) {
            billingHelper.dispose();
            billingHelper = null;
            billingReady = false;
        }
    }


    //region VIP Purchase

    private void initBilling() {
        // Readiness is reset before setup starts; the key comes from AppUtils and the setup result
        // arrives in onBillingSetupFinished.
        billingReady = false;
        billingHelper = new BillingHelper(this, AppUtils.getBillingKey(this));
        billingHelper.startSetup(this::onBillingSetupFinished);
    }

    /**
     * A failure is only logged and leaves billingReady false, so purchase and restore fall back to
     * Amazon or do nothing; on success the null check skips the work if the helper has already
     * been cleared.
     */
    void onBillingSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            AppLogger.d("Problem setting up in-app billing: %s", result);
        }
        else if (billingHelper != null) {
            billingReady = true;
            queryBillingInventory();
        }
    }

    private void queryBillingInventory() {
        // Looks up details for the single Google SKU only when the user is not yet premium and no
        // purchase or restore is running; the result only changes the price text of the VIP row.
        if (!AppLaunchGate.INSTANCE.isPremium(this) && !purchaseInProgress) {
            billingHelper.queryInventoryAsync(true, Arrays.asList(AppConstants.getGoogleSku()), this::onInventoryQueried);
        }
    }

    void onInventoryQueried(IabResult result, IabInventory inventory) {
        if (result.isSuccess()) {
            // If the SKU has no entry in the inventory, the summary stays unchanged.
            InventoryPurchase purchase = inventory.getDetails(AppConstants.getGoogleSku());
            if (purchase != null) {
                updateVipSummary(purchase.getPrice());
            }
        }
    }

    private void registerAmazonListener() {
        purchaseListener = new PurchasingResponseListener();
        // Registered with the application context; getUserData then leads to onUserDataResponse,
        // which sets amazonUserDataReady.
        PurchasingService.registerListener(getApplicationContext(), purchaseListener);
        PurchasingService.getUserData();
    }

    private void updateVipSummary(String price) {
        Preference pref = preferenceFragment.findPreference("pref_become_vip");
        if (pref != null) {
            String summary = getString(R.string.BecomeVIPSummary);
            // A null or blank price keeps the base summary; a price of " $2.99 " is trimmed and
            // appends ", $2.99 for entire lifetime." to it.
            if (price != null && price.trim().length() != 0) {
                summary += ", " + price.trim() + " for entire lifetime.";
            }
            pref.setSummary(summary);
        }
    }

    private void showVipMemberState() {
        // Returns at once for non-premium users; otherwise the buy, restore and trial rows are
        // replaced by a checked, non-selectable VIP row at the top of the account group.
        if (!AppLaunchGate.INSTANCE.isPremium(this)) return;
        PreferenceGroup group = (PreferenceGroup) preferenceFragment.findPreference("pref_account");
        Preference prefBecomeVip = preferenceFragment.findPreference("pref_become_vip");
        Preference prefRestorePurchase = preferenceFragment.findPreference("pref_restore_purchase");
        Preference pref7DayTrial = preferenceFragment.findPreference("pref_7day_trial");
        if (prefBecomeVip != null) group.removePreference(prefBecomeVip);
        if (prefRestorePurchase != null) group.removePreference(prefRestorePurchase);
        if (pref7DayTrial != null) group.removePreference(pref7DayTrial);
        // The anonymous subclass hides the parent of the icon view each time the row is bound, so
        // the row shows no icon space.
        CheckBoxPreference vipPref = new CheckBoxPreference(this) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);
                View iconFrame = holder.findViewById(android.R.id.icon);
                if (iconFrame != null && iconFrame.getParent() != null) {
                    ((ViewGroup)iconFrame.getParent()).setVisibility(View.GONE);
                }
            }
        };
        vipPref.setTitle(R.string.VIPMember);
        vipPref.setChecked(true);
        vipPref.setSelectable(false);
        // Order 0 puts the VIP row first, and the user info row gets order 1 so it follows right
        // after.
        vipPref.setOrder(0);
        group.addPreference(vipPref);
        Preference prefUserInfo = preferenceFragment.findPreference("pref_user_info");
        if (prefUserInfo != null) prefUserInfo.setOrder(1);
    }

    private void showTrialInfo() {
        // The trial row is left as it is unless a current Parse user has both trialStart and
        // trialEnd.
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) return;
        Date start = user.getDate("trialStart");
        Date end = user.getDate("trialEnd");
        if (start == null || end == null) return;
        Preference pref7DayTrial = preferenceFragment.findPreference("pref_7day_trial");
        if (pref7DayTrial == null) return;
        // Disabled and without a click listener, the row can no longer start another trial.
        pref7DayTrial.setEnabled(false);
        pref7DayTrial.setOnPreferenceClickListener(null);
        // Dates use the English medium format; the suffix compares trialEnd with the device clock,
        // so an end one day ahead gives " (Using)" and an end in the past gives " (Expired)".
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        String summary = df.format(start) + " - " + df.format(end);
        summary += (end.compareTo(new Date()) > 0) ? " (Using)" : " (Expired)";
        pref7DayTrial.setSummary(summary);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each key maps to one action; an unknown key matches no branch, yet the click is still
        // reported as handled by returning true.
        if (preference.getKey().equals("pref_become_vip")) {
            startVipPurchase();
        }
        else if (preference.getKey().equals("pref_restore_purchase")) {
            restorePurchase();
        }
        else if (preference.getKey().equals("pref_7day_trial")) {
            showTrialDialog();
        }
        else if (preference.getKey().equals("pref_user_info")) {
            confirmSignOut();
        }
        else if (preference.getKey().equals("pref_share")) {
            shareApp();
        }
        else if (preference.getKey().equals("pref_rate")) {
            rateApp();
        }
        else if (preference.getKey().equals("pref_contact")) {
            contactSupport();
        }
        else if (preference.getKey().equals("pref_policy")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.vendor.example/policy.html"));
            startActivity(i);
        }
        return true;
    }

    private void startVipPurchase() {
        // With both stores ready a chooser is shown, with only Play ready Play is used directly,
        // with only Amazon ready the Amazon SKU is bought, and with neither ready the click does
        // nothing.
        if (billingReady && amazonUserDataReady) {
            showStoreChooser(0);
        }
        else if (billingReady && !amazonUserDataReady) {
            launchPlayPurchase();
        }
        else if (!billingReady && amazonUserDataReady) {
            PurchasingService.purchase(AppConstants.getAmazonSku());
        }
    }

    // mode = 0 for purchase, 1 for restore
    private void showStoreChooser(final int mode) {
        // The names and icon arrays share their indexes with the list positions, which
        // onStoreChosen reads as 0 for Play and 1 for Amazon.
        String[] storeNames = new String[]{"Google Play Store", "Amazon Appstore"};
        final int[] storeImages = new int[]{R.drawable.google_play_store, R.drawable.amazon_appstore};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, storeNames) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent)
            {
                final View v = super.getView(position, convertView, parent);
                final TextView tv = v.findViewById(android.R.id.text1);
                tv.setTextSize(18);
                tv.setCompoundDrawablesWithIntrinsicBounds(storeImages[position], 0, 0, 0);
                // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px between icon and
                // text.
                tv.setCompoundDrawablePadding((int) (16 * getResources().getDisplayMetrics().density));
                return v;
            }
        };

        String title = (mode == 1) ? "Restore from..." : "Purchase via...";

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> onStoreChosen(mode, dialog, which))
                .show();
    }

    /**
     * which is the chosen list position and mode comes from showStoreChooser, and any other
     * combination does nothing; an Amazon restore chosen here asks for purchase updates with reset
     * true, while the Amazon-only restore passes false.
     */
    void onStoreChosen(int mode, DialogInterface dialog, int which) {
        if (which == 0) {
            if (mode == 0) {
                launchPlayPurchase();
            }
            else if (mode == 1) {
                restoreFromPlay();
            }
        }
        else if (which == 1) {
            if (mode == 0) {
                PurchasingService.purchase(AppConstants.getAmazonSku());
            }
            else if (mode == 1) {
                PurchasingService.getPurchaseUpdates(true);
            }
        }
    }

    private void launchPlayPurchase() {
        if (!purchaseInProgress) {
            purchaseInProgress = true;
            // Ends the helper's current async operation before the purchase flow starts; the
            // flow's result comes back through onActivityResult under request code 100.
            billingHelper.endAsyncOperation();
            billingHelper.launchPurchaseFlow(this, AppConstants.getGoogleSku(), 100,
                    this::onPurchaseFinished);
        }
    }

    void onPurchaseFinished(IabResult result, IabPurchase purchase) {
        // The guard is cleared first so that a failed or canceled flow can be tried again; a
        // success records the order id, and other failures change nothing.
        purchaseInProgress = false;
        if (result.isSuccess()) {
            AppLaunchGate.INSTANCE.recordPurchase(this, purchase.getOrderId());
            if (isStarted) showVipMemberState();
        }
        // 7: item already owned
        else if (result.getResponse() == 7) {
            // An item that is already owned is recorded without an order id.
            AppLaunchGate.INSTANCE.recordPurchase(this, null);
            if (isStarted) showVipMemberState();
        }
    }

    private void restorePurchase() {
        // Uses the same store choice as startVipPurchase, with chooser mode 1 for restore; with
        // neither store ready nothing happens.
        if (billingReady && amazonUserDataReady) {
            showStoreChooser(1);
        }
        else if (billingReady && !amazonUserDataReady) {
            restoreFromPlay();
        }
        else if (!billingReady && amazonUserDataReady) {
            // An Amazon-only restore asks for purchase updates with reset false.
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    private void restoreFromPlay() {
        // Shares the purchaseInProgress guard with launchPlayPurchase, so a restore cannot start
        // while a purchase runs, and the other way round.
        if (!purchaseInProgress) {
            purchaseInProgress = true;
            billingHelper.endAsyncOperation();
            billingHelper.queryInventoryAsync(true, Arrays.asList(AppConstants.getGoogleSku()),
                    this::onRestoreFinished);
        }
    }

    void onRestoreFinished(IabResult result, IabInventory inventory) {
        purchaseInProgress = false;
        if (isStarted) {
            // A restore succeeds only with a non-failed result, an inventory and a purchase of the
            // Google SKU in it, and anything else shows the toast; if the activity has stopped the
            // result is dropped, though the guard is still cleared.
            if (result.isFailure() || inventory == null || !inventory.hasPurchase(AppConstants.getGoogleSku())) {
                String msg = "Cannot restore your purchase. Please check your Google Play account and try again later.";
                android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_LONG).show();
            }
            else {
                AppLaunchGate.INSTANCE.recordPurchase(this, null);
                showVipMemberState();
            }
        }
    }

    //endregion

    //region Free Trial

    private void showTrialDialog() {
        // Only the OK button goes on, into onTrialConfirmed; Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("7-day Trial");
        String msg = "You can get free 7-day trial VIP member by sharing this app to ";
        msg += "your friends via Facebook.\n\nNote: This trial can be used only one time.";
        builder.setMessage(msg);
        builder.setPositiveButton("OK", this::onTrialConfirmed);
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    void onTrialConfirmed(DialogInterface dialog, int which) {
        startFacebookTrial();
    }

    private void startFacebookTrial() {
        // A Facebook login with the email permission starts when there is no current user, the
        // user has no email or name, or the user is not linked to Facebook; otherwise the trial
        // status is checked right away.
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null || user.getEmail() == null || user.get("name") == null ||
                !ParseFacebookUtils.isLinked(user)) {
            String perm = "email";
            ParseFacebookUtils.logInWithReadPermissionsInBackground(this, Arrays.asList(perm),
                    this::onFacebookLoginDone);
        }
        else {
            // Only SUCCESS, meaning no earlier trialEnd, opens the share dialog; any other status
            // is reported to the user.
            TrialStatus status = getTrialStatus(user);
            if (status != TrialStatus.SUCCESS) {
                showTrialResult(status);
            }
            else {
                showShareDialog();
            }
        }
    }

    void onFacebookLoginDone(final ParseUser user, ParseException err) {
        // A login error or a missing user ends the flow with LOGIN_ERROR.
        if (err != null || user == null) {
            showTrialResult(TrialStatus.LOGIN_ERROR);
        }
        else {
            if (user.getEmail() != null && user.get("name") != null) {
                TrialStatus status = getTrialStatus(user);
                if (status != TrialStatus.SUCCESS) {
                    showTrialResult(status);
                }
                else {
                    showShareDialog();
                }
            }
            else {
                // email or name missing: fetch them from Facebook and store them on the user
                GraphRequest.GraphJSONObjectCallback graphCallback = new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        // On a valid response, email and name are copied onto the Parse user, a
                        // large profile picture URL is built from the Facebook id, and the user is
                        // saved in the background before the trial status is checked on the
                        // updated object.
                        if (json != null && response.getError() == null) {
                            user.setEmail(json.optString("email"));
                            user.put("name", json.optString("name"));
                            String userId = json.optString("id");
                            String pictureURL = "http://graph.facebook.com/" + userId + "/picture?type=large";
                            user.put("profile_image", pictureURL);
                            user.saveInBackground();
                            TrialStatus status = getTrialStatus(user);
                            if (status != TrialStatus.SUCCESS) {
                                showTrialResult(status);
                            }
                            else {
                                showShareDialog();
                            }
                        }
                        else {
                            AppLogger.d(response.getError().toString());
                            showTrialResult(TrialStatus.LOGIN_ERROR);
                        }
                    }
                };
                // The me-request is limited to the email and name fields through the fields
                // parameter, and its answer arrives in graphCallback.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), graphCallback);
                Bundle params = new Bundle();
                params.putString("fields", "email,name");
                request.setParameters(params);
                request.executeAsync();
            }
        }
    }

    /**
     * SUCCESS here means a trial may start: a null user, or a user without trialEnd, has not used
     * it yet; otherwise the result is ALREADY_USED_STILL_VALID or ALREADY_USED_EXPIRED.
     */
    private TrialStatus getTrialStatus(ParseUser user) {
        if (user == null) {
            return TrialStatus.SUCCESS;
        }
        Date currTrialEnd = user.getDate("trialEnd");
        if (currTrialEnd == null) {
            return TrialStatus.SUCCESS;
        }
        else {
            TrialStatus trialStatus;
            Date now = new Date();
            // compare against the later of the local time and updatedAt
            // note: updatedAt is null when object is newly created
            if (user.getUpdatedAt() != null && now.compareTo(user.getUpdatedAt()) < 0) {
                // With trialEnd on day 10, a device clock on day 8 and updatedAt on day 12, now
                // becomes day 12 and the trial is reported as expired.
                now = user.getUpdatedAt();
            }
            if (currTrialEnd.compareTo(now) > 0) {
                trialStatus = TrialStatus.ALREADY_USED_STILL_VALID;
            }
            else {
                trialStatus = TrialStatus.ALREADY_USED_EXPIRED;
            }
            return trialStatus;
        }
    }

    private void showShareDialog() {
        // Returns without a message when the activity is stopped; if the share dialog cannot show
        // link content, the attempt is reported as UNKNOWN_ERROR.
        if (!isStarted) return;
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            showTrialResult(TrialStatus.UNKNOWN_ERROR);
        }
        else {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://bit.ly/VOALE"))
                    .setContentDescription("I am using this app to improve my English. Hope it will be also useful for you.")
                    .build();
            // The share outcome arrives in the callback registered in onCreate, which calls
            // startTrialPeriod on success.
            shareDialog.show(content);
        }
    }

    private void startTrialPeriod() {
        // Puts a first trialStart from the device clock and saves it; onTrialSaved then replaces
        // the dates with the server time of that save.
        ParseUser currUser = ParseUser.getCurrentUser();
        currUser.put("trialStart", new Date());
        currUser.saveInBackground(e -> onTrialSaved(currUser, e));
    }

    void onTrialSaved(final ParseUser user, ParseException err) {
        if (err != null) {
            err.printStackTrace();
            showTrialResult(TrialStatus.UNKNOWN_ERROR);
        }
        else {
            // update user start/end time based on server time
            user.put("trialStart", user.getUpdatedAt());
            // trialEnd is updatedAt plus 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, exactly seven
            // days, a product that fits in int before it is widened to long.
            user.put("trialEnd", new Date(user.getUpdatedAt().getTime() + 7 * 24 * 60 * 60 * 1000));
            // This second save is not awaited; SUCCESS is shown at once, and showTrialInfo reads
            // the dates already put on the current user object.
            user.saveInBackground();

            showTrialResult(TrialStatus.SUCCESS);
        }
    }

    private void showTrialResult(TrialStatus status) {
        // Nothing is shown once the activity has stopped; SUCCESS and both already-used statuses
        // refresh the trial row, the already-used ones also explain in a dialog, USER_CANCELED
        // shows nothing, and LOGIN_ERROR and every other value show an error dialog.
        if (!isStarted) return;
        if (status == TrialStatus.SUCCESS) {
            showTrialInfo();
        } else if (status == TrialStatus.LOGIN_ERROR) {
            String msg = "Cannot login your Facebook. Please try again later.";
            new AlertDialog.Builder(this).setTitle("Trial Error").setMessage(msg)
                    .setPositiveButton("OK", null).show();
        } else if (status == TrialStatus.USER_CANCELED) {
            // do nothing
        } else if (status == TrialStatus.ALREADY_USED_EXPIRED) {
            showTrialInfo();
            String msg = "You already used this trial before and it was expired. ";
            msg += "You can continue as a free user or buy the VIP membership if you want ";
            msg += "a better experience.\n\nHope you enjoy learning English!";
            new AlertDialog.Builder(this).setTitle("Trial Already Used").setMessage(msg)
                    .setPositiveButton("OK", null).show();
        } else if (status == TrialStatus.ALREADY_USED_STILL_VALID) {
            showTrialInfo();
            String msg = "You already used this trial before but it is still valid. ";
            msg += "You can continue this free trial now.\n\nHope you enjoy learning English!";
            new AlertDialog.Builder(this).setTitle("Trial Already Used").setMessage(msg)
                    .setPositiveButton("OK", null).show();
        } else {
            String msg = "Something went wrong. Please try again later.";
            new AlertDialog.Builder(this).setTitle("Trial Error").setMessage(msg)
                    .setPositiveButton("OK", null).show();
        }
    }

    //endregion

    //region Sign out

    private void confirmSignOut() {
        // Only the negative button, "Yes, sure!", signs out; the neutral Cancel button just closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Sign Out")
                .setMessage("Do you want to sign out this account?")
                .setNeutralButton("Cancel", null)
                .setNegativeButton("Yes, sure!", this::onSignOutConfirmed)
                .show();
    }

    void onSignOutConfirmed(DialogInterface dialog, int which) {
        signOut();
    }

    private void signOut() {
        // Signs out of Firebase and Parse, removes the user info row if both it and its group are
        // found, then clears local data.
        FirebaseAuth.getInstance().signOut();
        ParseUser.logOutInBackground();
        PreferenceGroup group = preferenceFragment.findPreference("pref_account");
        Preference prefUserInfo = preferenceFragment.findPreference("pref_user_info");
        if (group != null && prefUserInfo != null) group.removePreference(prefUserInfo);

        // reset app data
        try (Realm realm = Realm.getDefaultInstance()) {
            // Deletes every MediaCollection with a non-null objectId in one transaction, and the
            // enclosing try-with-resources closes the Realm instance afterwards.
            realm.beginTransaction();
            realm.where(MediaCollection.class).isNotNull("objectId").findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    //endregion

    private void shareApp() {
        // Shares a plain-text line through a chooser; any exception while launching it shows a
        // toast instead.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Nice app to learn English: http://bit.ly/VOALE");
        intent.setType("text/plain");
        try {
            // may throw ActivityNotFoundException
            startActivity(Intent.createChooser(intent, "Share via..."));
        }
        catch (Exception e) {
            android.widget.Toast.makeText(this, "Error happened! Please try again later.",
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    private void rateApp() {
        // direct link
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        // The market URI opens the store page for this package; if no app handles it, the
        // exception is only printed.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // may throw ActivityNotFoundException
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void contactSupport() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");

        // The subject tags the mail with the app name and a second bracket that joins
        // manufacturer, model, SDK level and app version with hyphens, with v before the version.
        String info = "[VOA Learning English]";
        info += '[' + Build.MANUFACTURER + '-' + Build.MODEL + '-' + Build.VERSION.SDK_INT
                + "-v" + AndroidUtils.getAppVersionName(this) + ']';
        i.putExtra(Intent.EXTRA_SUBJECT, info);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});

        try {
            // may throw ActivityNotFoundException
            startActivity(Intent.createChooser(i, "Send via"));
        }
        catch (Exception e) {
            android.widget.Toast.makeText(this, "Error happened! Please try again later.",
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 goes to the billing helper if it still exists, code 102 to the Facebook share
        // callback manager, and any other code to the Parse Facebook login.
        if (requestCode == 100) {
            if (billingHelper != null) {
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == 102) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    //region Amazon Purchase

    class PurchasingResponseListener implements PurchasingListener {

        @Override
        public void onUserDataResponse(UserDataResponse response) {
            // SUCCESSFUL enables Amazon, FAILED and NOT_SUPPORTED disable it, and any other status
            // leaves the flag as it was.
            final UserDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    amazonUserDataReady = true;
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    amazonUserDataReady = false;
                    break;
            }
        }

        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            // do nothing
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            final PurchaseResponse.RequestStatus status = response.getRequestStatus();
            // Both a new purchase and an already-owned one record the receipt id, then refresh the
            // rows if the activity is visible.
            if (status == PurchaseResponse.RequestStatus.SUCCESSFUL ||
                    status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
                AppLaunchGate.INSTANCE.recordPurchase(AboutActivity.this, response.getReceipt().getReceiptId());
                if (isStarted) showVipMemberState();
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
            // Receipts are scanned for the app's Amazon SKU; the first match is recorded and ends
            // the loop, and other SKUs are ignored.
            if (status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                for (Receipt r : response.getReceipts()) {
                    if (r.getSku().equals(AppConstants.getAmazonSku())) {
                        AppLaunchGate.INSTANCE.recordPurchase(AboutActivity.this, r.getReceiptId());
                        if (isStarted) showVipMemberState();
                        break;
                    }
                }
            }
        }
    }

    //endregion
}
