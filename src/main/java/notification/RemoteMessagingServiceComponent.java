/*
 * Entry point the graph implements to fill in a RemoteMessagingService's injected fields.
 */
package notification;

import vn.dalrarix.VOALearningEnglish.services.RemoteMessagingService;

public interface RemoteMessagingServiceComponent {
  void injectRemoteMessagingService(RemoteMessagingService remoteMessagingService);
}
