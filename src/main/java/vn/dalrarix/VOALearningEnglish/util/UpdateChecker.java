package vn.dalrarix.VOALearningEnglish.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;

import bolts.Task;
import okhttp3.OkHttpClient;

import app.util.AndroidUtils;
import app.util.NetworkUtils;
import vn.dalrarix.VOALearningEnglish.MainApplication;

/**
 * Checks a text file for a newer version: its first line is the latest version code, the rest a
 * message for the user. When that code is above the installed one, a dialog offers the store page.
 * A check that got an answer is recorded in the app's settings (one a day).
 */
public class UpdateChecker {
    private final Context context;
    private String url;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void check() {
        Task.callInBackground(() -> NetworkUtils.INSTANCE.fetchText(url, new OkHttpClient()))
            .continueWith(task -> {
                String text = task.getResult();
                if (text != null) {
                    MainApplication.getInstance().getAppSettings().setUpdateChecked();
                    onUpdateInfo(text);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
    }

    void onUpdateInfo(String text) {
        String[] lines = text.trim().split("\n", 2);
        long latest;
        try {
            latest = Long.parseLong(lines[0].trim());
        } catch (NumberFormatException e) {
            return;
        }
        long installed;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installed = info.versionCode;
        } catch (Exception e) {
            return;
        }
        if (latest > installed && context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage(lines.length > 1 ? lines[1].trim() : "A new version of this app is available.")
                .setNegativeButton("Later", null)
                .setPositiveButton("Update", (dialog, which) ->
                    AndroidUtils.openPlayStore(context, context.getPackageName()))
                .show();
        }
    }
}
