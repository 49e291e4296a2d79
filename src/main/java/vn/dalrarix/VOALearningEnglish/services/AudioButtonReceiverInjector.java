package vn.dalrarix.VOALearningEnglish.services;

/** The application component's entry point that injects AudioButtonReceiver. */
public interface AudioButtonReceiverInjector {
  void injectReceiver(AudioButtonReceiver receiver);
}
