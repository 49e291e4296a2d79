package vn.dalrarix.VOALearningEnglish.ui.viewer;

/** The activity component's entry point that injects VideoViewerActivity. */
public interface VideoViewerActivityInjector {
  void injectVideoViewerActivity(VideoViewerActivity activity);
}
