package vn.dalrarix.VOALearningEnglish.ui.viewer;

/** The activity component's entry point that injects ArticleViewerActivity. */
public interface ArticleViewerActivityInjector {
  void injectArticleViewerActivity(ArticleViewerActivity activity);
}
