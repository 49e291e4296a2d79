package vn.dalrarix.VOALearningEnglish.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.parse.ParseInstallation;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

  @Override
  public void onNewToken(String refreshedToken) {
    // Firebase hands the new token to its messaging service (the instance-id service is gone). It
    // is stored as it is.

    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
    installation.put("FCMToken", refreshedToken);

    try {
      // saveEventually queues the save for when the network allows. Any failure is only logged.
      installation.saveEventually();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
