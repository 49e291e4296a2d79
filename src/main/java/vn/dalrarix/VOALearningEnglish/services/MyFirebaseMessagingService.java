/*
 * Turns incoming push data messages into local notifications unless the user has switched them
 * off. It reads the preference, pulls format, id, title, subtitle and hero image from the data
 * map, and hands them to NotificationHelper. Messages with an empty map or a missing format, id or
 * title are dropped without a notification.
 */
package vn.dalrarix.VOALearningEnglish.services;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import vn.dalrarix.VOALearningEnglish.model.NotificationPayload;
import vn.dalrarix.VOALearningEnglish.util.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    // Check user preferences
    SharedPreferences sharedPref = getSharedPreferences("voale.prefs", MODE_PRIVATE);
    // Notifications are on unless the user turned them off (the settings' switch). A missing key
    // counts as on.
    boolean receiveNotifications = sharedPref.getBoolean("pref_notification", true);

    if (receiveNotifications) {
      // Parse message payload, then show notification
      Map<String, String> data = message.getData();

      if (data.size() != 0) {
        String fmt = data.get("fmt");
        String idText = data.get("id");
        String title = data.get("_title");
        String subtitle = data.get("_subtitle");
        String heroUrl = data.get("_hero");

        if (fmt != null && idText != null && title != null) {
          try {
            // A non-numeric id such as "abc" throws NumberFormatException, which is caught below,
            // so no notification is shown; "42" gives a payload of (fmt, 42, 42).
            final int id = Integer.parseInt(idText);
            final NotificationPayload payload = new NotificationPayload(fmt, id, id);
            NotificationHelper.showNotification(this, payload, title, subtitle, heroUrl);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
