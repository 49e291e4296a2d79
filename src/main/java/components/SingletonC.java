/*
 * Declares the application component. The activity-retained, service and fragment-context managers
 * reach the graph through its entry points, and the audio button receiver and MainApplication get
 * their injection methods here.
 */
package components;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import vn.dalrarix.VOALearningEnglish.MainApplication;
import vn.dalrarix.VOALearningEnglish.services.AudioButtonReceiverInjector;

/** The application-level component: the entry points hilt-android's managers ask it for. */
public abstract class SingletonC implements SingletonComponent, GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    AudioButtonReceiverInjector {
  /**
   * Fills in MainApplication's fields, which are assigned through the ApplicationInjector setters.
   */
  public abstract void injectMainApplication(MainApplication application);
}
