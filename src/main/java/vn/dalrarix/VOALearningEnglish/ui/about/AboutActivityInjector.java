package vn.dalrarix.VOALearningEnglish.ui.about;

/** Injects AboutActivity; the activity component implements it (the screen takes no members). */
public interface AboutActivityInjector {
  void injectAboutActivity(AboutActivity aboutActivity);
}
