/*
 * Reacts to every broadcast it receives, whatever the intent, by having the application singleton
 * reload its trusted hosts.
 */
package vn.dalrarix.VOALearningEnglish.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.dalrarix.VOALearningEnglish.MainApplication;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    MainApplication.getInstance().loadTrustedHosts();
  }
}
