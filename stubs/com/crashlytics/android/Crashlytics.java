// Stand-in for the retired Fabric Crashlytics reporter (not served on Maven Central): it keeps
// the log lines in the device log instead of sending them to a crash service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}
