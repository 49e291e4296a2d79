package vn.dalrarix.VOALearningEnglish.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import extensions.ViewerExtensionsKt;

/**
 * Puts a count on a menu item's icon, as the current viewers do (setIconWithBadge). A null text
 * shows the icon alone.
 */
public final class MenuBadge {
    private MenuBadge() {
    }

    public static void setBadge(Activity activity, MenuItem item, Drawable icon, String badge) {
        ViewerExtensionsKt.setIconWithBadge(item, icon, badge == null ? "" : badge);
    }
}
