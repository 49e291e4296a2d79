package vn.dalrarix.VOALearningEnglish.ui.info;

/** Injects InfoActivity; the activity component implements it (the screen takes no members). */
public interface InfoActivityInjector {
  void injectInfoActivity(InfoActivity infoActivity);
}
