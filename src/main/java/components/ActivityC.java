package components;

import collectionview.CollectionActivityComponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import home.HomeActivityComponent;
import player.ContentsViewerActivityComponent;
import search.SearchActivityComponent;
import settings.SettingsActivityComponent;
import vn.dalrarix.VOALearningEnglish.ui.info.InfoActivityInjector;
import vn.dalrarix.sdk.ui.activities.INNLImageViewerActivity;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ArticleViewerActivityInjector;
import vn.dalrarix.VOALearningEnglish.ui.viewer.VideoViewerActivityInjector;

public abstract class ActivityC implements ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    HomeActivityComponent, SearchActivityComponent, CollectionActivityComponent,
    SettingsActivityComponent, ContentsViewerActivityComponent, InfoActivityInjector,
    ArticleViewerActivityInjector, VideoViewerActivityInjector {
  public abstract void injectINNLImageViewerActivity(INNLImageViewerActivity activity);
}
