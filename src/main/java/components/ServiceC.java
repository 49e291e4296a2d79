/*
 * The service-level component. It gathers the messaging service's and the audio player service's
 * injection interfaces and declares MediaService's inject method itself.
 */
package components;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;
import notification.RemoteMessagingServiceComponent;
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerServiceInjector;
import vn.dalrarix.VOALearningEnglish.services.MediaService;

public abstract class ServiceC implements ServiceComponent, GeneratedComponent,
    RemoteMessagingServiceComponent,
    AudioPlayerServiceInjector {
  public abstract void injectMediaService(MediaService mediaService);
}
