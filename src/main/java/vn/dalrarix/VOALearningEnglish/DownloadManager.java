package vn.dalrarix.VOALearningEnglish;

import android.content.Context;

import app.di.AppGlobal;
import app.di.AppSettings;
import app.media.ContentItem;

/**
 * The older screens' download state and reader settings. Items being downloaded are the set the
 * app keeps in AppGlobal; the settings are app.di.AppSettings', each stored and read under one
 * name (reader theme = background, text size = text zoom in percent).
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private static AppGlobal appGlobal() {
        return MainApplication.getInstance().getAppGlobal();
    }

    /** The graph's AppSettings, which the current screens read and write too. */
    private static AppSettings settings(Context context) {
        return MainApplication.getInstance().getAppSettings();
    }

    public boolean isDownloading(Object item) {
        return item instanceof ContentItem && appGlobal().isDownloading((ContentItem) item);
    }

    public void setDownloading(Object item, boolean downloading) {
        if (!(item instanceof ContentItem)) return;
        if (downloading) appGlobal().markDownloading((ContentItem) item);
        else appGlobal().unmarkDownloading((ContentItem) item);
    }

    /** "white", "black" or "sepia". */
    public static String getReaderTheme(Context context) {
        return settings(context).getBackground();
    }

    public static String getReadingTheme(Context context) {
        return getReaderTheme(context);
    }

    public static void setReaderTheme(Context context, String theme) {
        settings(context).setBackground(theme);
    }

    /** Text size in percent (80 to 200). */
    public static int getTextSize(Context context) {
        return settings(context).getTextSize();
    }

    public static void setTextSize(Context context, int textSize) {
        settings(context).setTextSize(textSize);
    }

    /** The text size as the page's CSS percentage, e.g. "120". */
    public static String getTextZoom(Context context) {
        return String.valueOf(getTextSize(context));
    }

    public static boolean isAutoRepeat(Context context) {
        return settings(context).isAutoRepeat();
    }

    public static void setAutoRepeat(Context context, boolean autoRepeat) {
        settings(context).setAutoRepeat(autoRepeat);
    }

    public static float getPlaybackSpeed(Context context) {
        return settings(context).getPlaybackSpeed();
    }

    public static void setPlaybackSpeed(Context context, float speed) {
        settings(context).setPlaybackSpeed(speed);
    }
}
