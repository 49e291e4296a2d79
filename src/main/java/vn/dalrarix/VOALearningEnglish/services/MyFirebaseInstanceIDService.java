package vn.dalrarix.VOALearningEnglish.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.parse.ParseInstallation;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh() {
    // The token can be null if none has been generated yet. It is stored as it is.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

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
