package vn.dalrarix.VOALearningEnglish.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.di.AppLaunchGate;
import app.util.TextUtil;
import vn.dalrarix.sdk.util.TextUtils;

/**
 * Helpers of the older screens that the current app has under no other name. The others are
 * called where they now live (see the map in the branch notes): formatDuration in
 * app.util.TextUtil, getDisplayMetrics in AndroidUtils (getDisplayMetrics2), isNetworkAvailable in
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
                Intent intent = new Intent("buy").setClassName(activity,
                        "vn.dalrarix.VOALearningEnglish.activities.AboutActivity");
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
}
