package vn.dalrarix.VOALearningEnglish.services;

/** The service component's entry point that injects AudioPlayerService. */
public interface AudioPlayerServiceInjector {
  void injectAudioPlayerService(AudioPlayerService audioPlayerService);
}
