/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import com.google.android.gms.cast.CastMediaControlIntent;

public final class CastButtonFactory {
  private CastButtonFactory() {}

  /**
   * Points the menu item's media route button at the receiver of the app's cast options; the
   * button's chooser then lists the cast devices found (none here).
   */
  public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
    MenuItem item = menu.findItem(menuResourceId);
    if (item == null) {
      throw new IllegalArgumentException("The menu has no item with id " + menuResourceId);
    }
    ActionProvider provider = MenuItemCompat.getActionProvider(item);
    if (!(provider instanceof MediaRouteActionProvider)) {
      throw new IllegalArgumentException("The menu item's action provider is not a MediaRouteActionProvider");
    }
    String appId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
    ((MediaRouteActionProvider) provider).setRouteSelector(new MediaRouteSelector.Builder()
        .addControlCategory(CastMediaControlIntent.categoryForCast(appId))
        .build());
    return item;
  }
}
