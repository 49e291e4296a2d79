package vn.dalrarix.VOALearningEnglish.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.DateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.di.AppLaunchGate;
import app.util.TextUtil;
import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.activities.AboutActivity;
import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.sdk.util.TextUtils;

/**
 * Helpers of the older screens that the current app has under no other name. The others are
 * called where they now live: formatDuration in
 * app.util.TextUtil, getDisplayMetrics in AndroidUtils, isNetworkAvailable in
 * NetworkUtils (isNetworkConnected), isPremium/isVip/isVipMember in AppLaunchGate (isPremium),
 * formatTitle/styleTitle in vn.dalrarix.sdk.util.TextUtils, getVersionName in AndroidUtils
 * (getAppVersionName).
 */
public class AppUtils {

    public static void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(TextUtils.formatTitle(title));
        }
    }

    /**
     * A stored publish time ("2026-12-16T06:00:00", as the models keep it) as a date: style 1 is
     * the medium form ("Dec 16, 2026"), any other style the short one ("12/16/26"). Text that does
     * not parse gives "".
     */
    public static String formatDate(String publishedTime, int style) {
        Date date = publishedTime != null ? TextUtil.parseDate(publishedTime) : null;
        if (date == null) return "";
        return DateFormat.getDateInstance(style == 1 ? DateFormat.MEDIUM : DateFormat.SHORT).format(date);
    }

    /**
     * The last segment of a link's path, such as "123-some-title" for
     * "https://links.app.example/a/123-some-title.html" (an extension is dropped). "" when the
     * link has no path.
     */
    public static String extractIdPart(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.isEmpty()) return "";
        String last = segments.get(segments.size() - 1);
        int dot = last.indexOf('.');
        return dot >= 0 ? last.substring(0, dot) : last;
    }

    /** Downloads are for VIP members: as in the current app, free users get no allowance. */
    public static boolean isFreeDownloadAllowed() {
        return false;
    }

    /** Offers the VIP membership; "Become VIP" opens the older About screen with the "buy" action. */
    public static void showUpgradePrompt(final Activity activity) {
        AppLaunchGate.INSTANCE.showUpgradeDialog(activity, false, (DialogInterface dialog, int which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                Intent intent = new Intent(activity, AboutActivity.class).setAction("buy");
                activity.startActivity(intent);
            }
        });
    }

    public static void showConnectionError(Context context) {
        if (context instanceof Activity) {
            AppLaunchGate.INSTANCE.showNoNetworkDialog((Activity) context);
        }
    }

    public static void showDownloadComplete(Context context, String title) {
        if (context != null) {
            Toast.makeText(context, "Downloaded: " + title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The app's Play licence key (base64 RSA public key) that purchases are verified with. It is not
     * in the sources, so there is none here: no purchase verifies.
     */
    public static String getBillingKey(Context context) {
        return null;
    }

    // Members the older viewers call (activities/{ArticleView,VideoView,WebView}Activity,
    // fragments/ArticleViewFragment).

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Hands the text selected in the page to the callback ("" when none). */
    public static void getSelectedText(WebView webView, final ValueCallback<String> callback) {
        webView.evaluateJavascript("(function(){return window.getSelection().toString();})()", (String json) -> {
            String text = "";
            try {
                if (json != null && !json.equals("null")) text = new JSONArray("[" + json + "]").getString(0);
            } catch (JSONException e) {
                // not a JSON string: no text
            }
            callback.onReceiveValue(text);
        });
    }

    /** The language selected text is translated into: the last one seen on the translation page, else the device's. */
    public static String getLanguageCode(Context context) {
        return context.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)
                .getString(KEY_TRANSLATION_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void saveTranslationLanguage(Context context, String languageCode) {
        context.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE).edit()
                .putString(KEY_TRANSLATION_LANGUAGE, languageCode).apply();
    }

    private static final String KEY_TRANSLATION_LANGUAGE = "translation_language";

    /** The addresses of the page's videos (src of video and source tags), each once. */
    public static ArrayList<String> getVideoUrls(String html) {
        ArrayList<String> urls = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(?:video|source)\\b[^>]*\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']",
                Pattern.CASE_INSENSITIVE).matcher(html);
        while (matcher.find()) {
            if (!urls.contains(matcher.group(1))) urls.add(matcher.group(1));
        }
        return urls;
    }

    /** Whether the address answers a HEAD request with success. */
    public static boolean isUrlReachable(OkHttpClient client, String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    /** The Dropbox copy of a media path, under the Remote Config "dropbox_url". */
    public static String getDropboxUrl(String path) {
        return FirebaseRemoteConfig.getInstance().getString("dropbox_url").replaceAll("/+$", "") + "/" + path;
    }

    /** The mirror (the CDN) copy of a media path. */
    public static String getMirrorUrl(String path) {
        return MainApplication.getInstance().getString(R.string.cdn_base_url).replaceAll("/+$", "") + "/" + path;
    }
}
