package app.di;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in the app's SharedPreferences under the keys of the preference
 * screen. List choices are stored as the text a ListPreference stores (for example "1" or
 * "1.0"). Several readers use their own names for one setting; those names read the same key.
 */
public class AppSettings {
    private final Context context;
    private final SharedPreferences prefs;

    public AppSettings(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public enum DarkTheme {
        SYSTEM(0, "System default"), LIGHT(1, "Light"), DARK(2, "Dark");

        private final int value;
        private final String label;

        DarkTheme(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() { return value; }

        public String getLabel() { return label; }

        public static DarkTheme fromValue(int value) {
            for (DarkTheme theme : values()) if (theme.value == value) return theme;
            return null;
        }
    }

    public enum RepeatMode {
        NONE(0, "No repeat"), ONE(1, "Repeat one"), PLAYLIST(2, "Repeat playlist");

        private final int value;
        private final String label;

        RepeatMode(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() { return value; }

        public String getLabel() { return label; }

        public static RepeatMode fromValue(int value) {
            for (RepeatMode mode : values()) if (mode.value == value) return mode;
            return null;
        }
    }

    /** The playback mode is the repeat mode under another name. */
    public interface PlaybackMode {
        RepeatMode PLAYLIST = RepeatMode.PLAYLIST;
    }

    private int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(prefs.getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private float getFloat(String key, float defaultValue) {
        try {
            return Float.parseFloat(prefs.getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void put(String key, Object value) {
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getNotificationsEnabled() { return prefs.getBoolean("pref_notification", true); }

    public void setNotificationsEnabled(boolean value) { putBoolean("pref_notification", value); }

    /** 0 for normal and 1 for high quality audio. */
    public int getAudioQuality() { return getInt("pref_audio_quality", 0); }

    public void setAudioQuality(int value) { put("pref_audio_quality", value); }

    /** -1 for mobile, 0 for normal and 1 for high quality video. */
    public int getVideoQuality() { return getInt("pref_video_quality", 0); }

    public void setVideoQuality(int value) { put("pref_video_quality", value); }

    public int videoQuality() { return getVideoQuality(); }

    /** Whether the transcript follows the playback position. */
    public boolean getTranscriptTracking() { return prefs.getBoolean("pref_transcript_tracking", true); }

    public void setTranscriptTracking(boolean value) { putBoolean("pref_transcript_tracking", value); }

    public boolean isTranscriptTracking() { return getTranscriptTracking(); }

    /** Whether playback pauses when the headset is unplugged. */
    public boolean getHeadsetDisconnect() { return prefs.getBoolean("pref_headset_disconnect", true); }

    public void setHeadsetDisconnect(boolean value) { putBoolean("pref_headset_disconnect", value); }

    public boolean getPauseOnNoisy() { return getHeadsetDisconnect(); }

    public boolean isNoisyReceiverEnabled() { return getHeadsetDisconnect(); }

    public DarkTheme getDarkTheme() {
        DarkTheme theme = DarkTheme.fromValue(getInt("pref_dark_theme", DarkTheme.SYSTEM.value));
        return theme != null ? theme : DarkTheme.SYSTEM;
    }

    public void setDarkTheme(DarkTheme value) { put("pref_dark_theme", value.value); }

    public RepeatMode getRepeatMode() {
        RepeatMode mode = RepeatMode.fromValue(getInt("pref_repeat_mode", RepeatMode.NONE.value));
        return mode != null ? mode : RepeatMode.NONE;
    }

    public void setRepeatMode(RepeatMode value) { put("pref_repeat_mode", value.value); }

    public RepeatMode getPlaybackMode() { return getRepeatMode(); }

    public RepeatMode playbackMode() { return getRepeatMode(); }

    public boolean isAutoRepeat() { return getRepeatMode() != RepeatMode.NONE; }

    public boolean getAutoHidePlayerControls() { return prefs.getBoolean("pref_auto_hide_player_controls", true); }

    public void setAutoHidePlayerControls(boolean value) { putBoolean("pref_auto_hide_player_controls", value); }

    public boolean isAutoHideControls() { return getAutoHidePlayerControls(); }

    /** Whether a tapped word is spoken. */
    public boolean getAutoPronunciation() { return prefs.getBoolean("pref_auto_pronunciation", true); }

    public void setAutoPronunciation(boolean value) { putBoolean("pref_auto_pronunciation", value); }

    public boolean isTextToSpeechEnabled() { return getAutoPronunciation(); }

    /** Speech rate of the spoken word, 1.0 being normal. */
    public float getVoiceSpeed() { return getFloat("pref_voice_speed", 1.0f); }

    public void setVoiceSpeed(float value) { put("pref_voice_speed", value); }

    public float textToSpeechRate() { return getVoiceSpeed(); }

    public boolean getUseTranslateApp() { return prefs.getBoolean("pref_use_translate_app", false); }

    public void setUseTranslateApp(boolean value) { putBoolean("pref_use_translate_app", value); }

    /** The language a selected text is translated into: the device's. */
    public String translationLanguage() { return java.util.Locale.getDefault().getLanguage(); }

    /** Speed of the media player, 1.0 being normal. */
    public float getPlaybackSpeed() { return getFloat("playback_speed", 1.0f); }

    public void setPlaybackSpeed(float value) { put("playback_speed", value); }

    /** Reader background: "white", "sepia" or "black". */
    public String getBackground() { return prefs.getString("reader_background", "white"); }

    public void setBackground(String value) { prefs.edit().putString("reader_background", value).apply(); }

    /** Reader text size in percent. */
    public int getTextSize() { return getInt("reader_text_size", 100); }

    public void setTextSize(int value) { put("reader_text_size", value); }

    /** Whether the older Home's update check (util.UpdateChecker) already got an answer today. */
    public boolean isUpdateChecked() {
        return prefs.getLong("update_checked", 0) / 86400000L == System.currentTimeMillis() / 86400000L;
    }

    public void setUpdateChecked() { prefs.edit().putLong("update_checked", System.currentTimeMillis()).apply(); }

    /** Auto-repeat (older reader settings): on repeats the one item. */
    public void setAutoRepeat(boolean value) { setRepeatMode(value ? RepeatMode.ONE : RepeatMode.NONE); }
}
