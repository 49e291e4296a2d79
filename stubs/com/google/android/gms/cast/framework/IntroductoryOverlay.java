/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.MenuItem;

/** The one-time hint over the cast button; with no device there is no button to point at. */
public interface IntroductoryOverlay {
  void show();

  void remove();

  interface OnOverlayDismissedListener {
    void onOverlayDismissed();
  }

  class Builder {
    private OnOverlayDismissedListener listener;

    public Builder(Activity activity, MenuItem menuItem) {}

    public Builder setTitleText(String titleText) {
      return this;
    }

    public Builder setSingleTime() {
      return this;
    }

    public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
      this.listener = listener;
      return this;
    }

    public IntroductoryOverlay build() {
      final OnOverlayDismissedListener dismissed = listener;
      return new IntroductoryOverlay() {
        private boolean showing;

        @Override
        public void show() {
          showing = true;
        }

        @Override
        public void remove() {
          if (showing && dismissed != null) dismissed.onOverlayDismissed();
          showing = false;
        }
      };
    }
  }
}
