/*
 * Builds and holds the app's dependency graph as a tree of nested components: one root for the
 * whole process, with child components for services, retained activity state, activities,
 * fragments and view models. Each child keeps references to its parents and gets shared objects by
 * reading the root's provider fields. Objects are made lazily: a SwitchingProvider picks what to
 * build from an integer id, and wrapping it in DoubleCheck or SingleCheck makes the first result
 * the only one. The root's builder must receive an ApplicationContextModule before build(), and
 * initialize() must finish before any provider is read, because providers look up their
 * dependencies only when get() is called.
 */
package vn.dalrarix.VOALearningEnglish;

import ads.InterstitialAdController;
import ads.RewardedAdController;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import app.di.AppModule;
import app.di.DefaultAppNavigator;
import app.di.AppConfig;
import app.di.AppGlobal;
import app.di.AppNavigator;
import app.di.AppSettings;
import app.di.BookmarkStore;
import app.di.RemoteAppConfig;

import app.collection.CollectionInfoDaoFactory;
import app.collection.CollectionItemDaoFactory;
import app.collection.CollectionService;
import app.collection.ContentItemDaoFactory;

import collectionscreen.CollectionActivityInjector;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import components.ActivityC;
import components.ActivityRetainedC;
import components.ApplicationInjector;
import components.FragmentC;
import components.ServiceC;
import components.SingletonC;
import components.ViewModelC;

import app.media.ContentItem;

import app.collection2.CollectionViewModel;
import app.collection2.FragmentInjectors;
import app.collection2.PlaylistFragment;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import app.collections.remote.RepositoryModule;
import app.collections.remote.ParseCollectionRepository;
import app.collections.remote.ParseRealmContentRepository;

import app.analytics.Referrer;

import externallink.ExternalLinkFragment;
import externallink.ExternalLinkInjector;

import home.HomeActivityInjector;
import home.MiniPlayerInjector;
import ui.home.ProgramListFragment;
import home.ProgramListFragmentInjector;

import imageviewer.ImageViewerInjector;

import app.images.AlternateSourcesProvider;
import app.images.WebResourceController;

import io.realm.RealmConfiguration;

import java.util.Map;
import java.util.Set;

import app.links.MediaCollection;

import app.notification.ContentNotifier;
import messaging.MediaServiceInjector;
import messaging.RemoteMessagingServiceInjector;

import okhttp3.OkHttpClient;

import app.playlists.AddToPlaylistFragment;
import playlists.AddToPlaylistInjector;
import app.playlists.PlaylistsFragment;
import playlists.PlaylistsFragmentInjector;
import app.playlists.PlaylistsViewModel;
import playlists.PlaylistsViewModelBindsKey;
import playlists.PlaylistsViewModelKeyModule;
import playlists.PlaylistsViewModelProvideKey;

import remote.ContentDataSource;

import search.SearchActivityInjector;

import app.settings.SettingsFragment;
import settings.SettingsFragmentInjector;

import viewer.ArticleFragmentInjector;
import viewer.ReaderSettingsInjector;

import vn.dalrarix.VOALearningEnglish.services.MediaService;
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection;
import vn.dalrarix.VOALearningEnglish.services.RemoteMessagingService;
// Older audio service and its buttons.
import android.content.Context;
import android.media.AudioManager;
import vn.dalrarix.VOALearningEnglish.services.AudioButtonReceiver;
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService;
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerServiceConnection;
import vn.dalrarix.VOALearningEnglish.services.notification.AudioNotificationBuilder;
import vn.dalrarix.VOALearningEnglish.ui.CollectionActivity;
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity;
import vn.dalrarix.VOALearningEnglish.ui.home.MiniPlayerFragment;
import vn.dalrarix.VOALearningEnglish.ui.search.SearchActivity;
import vn.dalrarix.VOALearningEnglish.ui.settings.SettingsActivity;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ArticleFragment;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerActivity;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerInjector;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerViewModel;
import vn.dalrarix.VOALearningEnglish.ui.viewer.PlayerFragment;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ReaderSettingsDialogFragment;
import vn.dalrarix.sdk.ui.activities.INNLImageViewerActivity;

public abstract class AppComponent_HiltComponents_SingletonC {
  /**
   * Entry point for the root: each call returns a new, empty Builder, so each built root has its
   * own set of singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one input the root needs, the ApplicationContextModule, which supplies the
   * application Context to every binding that takes one.
   */
  public static final class Builder {
    public ApplicationContextModule applicationContextModule;

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module fails here with a NullPointerException, so a bad value is caught at the
      // setter rather than later inside a provider.
      this.applicationContextModule = (ApplicationContextModule) Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SingletonC build() {
      // Throws IllegalStateException if applicationContextModule(...) was never called; otherwise
      // the new root runs initialize() in its constructor and is ready for use.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new AppComponent_HiltComponents_SingletonCImpl(applicationContextModule);
    }

    public Builder() {
    }
  }

  /**
   * Root component: one Provider field per process-wide binding. Every child component reaches
   * these fields through its singletonCImpl reference, so a class injected into a service, an
   * activity and a fragment gets the same instance in all three.
   */
  public static final class AppComponent_HiltComponents_SingletonCImpl extends SingletonC {
    /**
     * Each of these fields is null until initialize() runs and is never reassigned after it;
     * reading one before then throws a NullPointerException.
     */
    public Provider remoteAppConfigProvider;

    public Provider appConfigProvider;

    public Provider provideSharedPreferencesProvider;

    public Provider appSettingsProvider;

    public Provider bookmarkStoreProvider;

    public Provider appGlobalProvider;

    public Provider mediaServiceConnectionProvider;

    public Provider provideOkHttpClientProvider;

    public Provider alternateSourcesProviderProvider;

    public Provider webResourceControllerProvider;

    public Provider provideRealmProvider;

    public Provider collectionInfoDaoFactoryProvider;

    public Provider collectionItemDaoFactoryProvider;

    public Provider contentItemDaoFactoryProvider;

    public Provider parseCollectionRepositoryProvider;

    public Provider contentDataSourceProvider;

    public Provider parseRealmContentRepositoryProvider;

    public Provider collectionServiceProvider;

    public Provider rewardedAdControllerProvider;

    public Provider defaultAppNavigatorProvider;

    public Provider appNavigatorProvider;

    public Provider interstitialAdControllerProvider;

    public Provider notificationManagerProvider;

    public Provider contentNotifierProvider;

    public Provider audioPlayerServiceConnectionProvider;

    /**
     * Self reference handed to every SwitchingProvider and child builder so they can reach the
     * provider fields and the module.
     */
    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl = this;

    /**
     * Kept so that any binding needing a Context can call provideContext on it at the moment it is
     * built.
     */
    public final ApplicationContextModule applicationContextModule;

    public AppComponent_HiltComponents_SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      // Assigned before initialize() so the field is set before anything is built; initialize()
      // only creates the providers, so no object is constructed until the first get().
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call returns a new builder; each ServiceCImpl it builds shares this root's
      // singletons.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public Set getDisableFragmentGetContextFix() {
      // An empty set: no value is bound for this option.
      return ImmutableSet.of();
    }

    @Override
    public void injectMainApplication(MainApplication application) {
      // Delegates to injectMainApplication2, which fills the application's fields through
      // ApplicationInjector.
      injectMainApplication2(application);
    }

    @Override
    public void injectReceiver(AudioButtonReceiver receiver) {
      // The connection comes from the id-130 provider, so the receiver holds the same instance as
      // the article viewers and any other user of that provider.
      receiver.audioPlayerServiceConnection = (AudioPlayerServiceConnection) audioPlayerServiceConnectionProvider.get();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call starts a new retained component; its activities and view models hang below it.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Wraps each SwitchingProvider in DoubleCheck, so the first get() builds the object and later
     * calls return it. Providers read their dependencies from these fields inside get(), so the
     * assignment order here does not have to follow the graph; it only matters that all fields are
     * set before the first get(). For example, reading appConfigProvider runs id 0, which then
     * reads remoteAppConfigProvider (id 1) and builds RemoteAppConfig once.
     */
    public final void initialize(ApplicationContextModule applicationContextModuleParam) {
      // Dependencies are listed before their users, such as id 1 before id 0 and id 3 before id 2,
      // but this order is not required by the lazy lookups.
      this.remoteAppConfigProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 1));
      this.appConfigProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 0));
      this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 3));
      this.appSettingsProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 2));
      this.bookmarkStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 6));
      this.appGlobalProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 5));
      this.mediaServiceConnectionProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 4));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 8));
      this.alternateSourcesProviderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 9));
      this.webResourceControllerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 7));
      this.provideRealmProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 14));
      this.collectionInfoDaoFactoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 15));
      this.collectionItemDaoFactoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 16));
      this.contentItemDaoFactoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 17));
      this.parseCollectionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 19));
      this.contentDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 18));
      this.parseRealmContentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 13));
      this.collectionServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 12));
      this.rewardedAdControllerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 20));
      this.defaultAppNavigatorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 11));
      this.appNavigatorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 10));
      this.interstitialAdControllerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 21));
      this.notificationManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 22));
      this.contentNotifierProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 23));
      // Id 130 is handled by its own case in SwitchingProvider.get(); it has no dependency on the
      // other ids and needs only the Context.
      this.audioPlayerServiceConnectionProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 130));
    }

    /**
     * Each value is fetched through its DoubleCheck provider, so the application gets the same
     * AppConfig, AppSettings, MediaServiceConnection and WebResourceController that later
     * activities and services receive.
     */
    public final MainApplication injectMainApplication2(MainApplication instance) {
      ApplicationInjector.injectAppConfig(instance, (AppConfig) appConfigProvider.get());
      ApplicationInjector.injectAppSettings(instance, (AppSettings) appSettingsProvider.get());
      ApplicationInjector.injectMediaServiceConnection(instance, (MediaServiceConnection) mediaServiceConnectionProvider.get());
      ApplicationInjector.injectWebResourceController(instance, (WebResourceController) webResourceControllerProvider.get());
      return instance;
    }

    /**
     * A single Provider class for all root bindings: the id chosen in initialize() decides what
     * get() builds. It does not cache anything itself; the caching comes from the DoubleCheck that
     * wraps it.
     */
    public static final class SwitchingProvider implements Provider {
      public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(AppComponent_HiltComponents_SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        // Each case asks the root's provider fields for its dependencies, so one get() can trigger
        // a chain of builds that each happen only once.
        switch (id) {
          case 0:
          // AppConfig is derived from the RemoteAppConfig singleton (id 1) through AppModule
          // rather than built directly.
          return AppModule.INSTANCE.provideAppConfig((RemoteAppConfig) singletonCImpl.remoteAppConfigProvider.get());

          case 1:
          return new RemoteAppConfig();

          case 2:
          // AppSettings takes the Context and the SharedPreferences from id 3, so both use the
          // same preferences instance.
          return new AppSettings(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (SharedPreferences) singletonCImpl.provideSharedPreferencesProvider.get());

          case 3:
          return AppModule.INSTANCE.provideSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4:
          // The connection wraps the AppGlobal singleton, so building it also builds AppGlobal (id
          // 5) and BookmarkStore (id 6) if they do not exist yet.
          return new MediaServiceConnection((AppGlobal) singletonCImpl.appGlobalProvider.get());

          case 5:
          return AppModule.INSTANCE.provideAppGlobal((BookmarkStore) singletonCImpl.bookmarkStoreProvider.get());

          case 6:
          return new BookmarkStore();

          case 7:
          // The first request for WebResourceController also builds the OkHttpClient (id 8) and
          // AlternateSourcesProvider (id 9).
          return AppModule.INSTANCE.provideWebResourceController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (OkHttpClient) singletonCImpl.provideOkHttpClientProvider.get(), (AlternateSourcesProvider) singletonCImpl.alternateSourcesProviderProvider.get());

          case 8:
          return AppModule.INSTANCE.provideOkHttpClient();

          case 9:
          return AppModule.INSTANCE.provideAlternateSourcesProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10:
          return AppModule.INSTANCE.provideAppNavigator((DefaultAppNavigator) singletonCImpl.defaultAppNavigatorProvider.get());

          case 11:
          // This is the widest node. Tracing appNavigatorProvider.get(): id 10 needs id 11, which
          // needs AppGlobal (5, then 6), CollectionService (12, then 13, which needs 14 to 17 and
          // 18, then 19), WebResourceController (7, then 8 and 9), MediaServiceConnection (4) and
          // RewardedAdController (20, then 0 and 1). Each of these is built only if missing, so
          // later requests reuse them.
          return new DefaultAppNavigator((AppGlobal) singletonCImpl.appGlobalProvider.get(), (CollectionService) singletonCImpl.collectionServiceProvider.get(), (WebResourceController) singletonCImpl.webResourceControllerProvider.get(),
              (MediaServiceConnection) singletonCImpl.mediaServiceConnectionProvider.get(), (RewardedAdController) singletonCImpl.rewardedAdControllerProvider.get());

          case 12:
          // CollectionService is whatever RepositoryModule returns for the
          // ParseRealmContentRepository, so both names resolve to the object built from id 13.
          return RepositoryModule.INSTANCE.provideContentRepository((ParseRealmContentRepository) singletonCImpl.parseRealmContentRepositoryProvider.get());

          case 13:
          // Needs the Realm configuration, three DAO factories, the content data source and
          // AppGlobal; a failure while building any of them propagates out of this get() and
          // nothing is cached for id 13.
          return new ParseRealmContentRepository((RealmConfiguration) singletonCImpl.provideRealmProvider.get(), (CollectionInfoDaoFactory) singletonCImpl.collectionInfoDaoFactoryProvider.get(), (CollectionItemDaoFactory) singletonCImpl.collectionItemDaoFactoryProvider.get(), (ContentItemDaoFactory) singletonCImpl.contentItemDaoFactoryProvider.get(),
              (ContentDataSource) singletonCImpl.contentDataSourceProvider.get(), (AppGlobal) singletonCImpl.appGlobalProvider.get());

          case 14:
          return AppModule.INSTANCE.provideRealmConfiguration();

          case 15:
          return RepositoryModule.INSTANCE.provideCollectionInfoDao();

          case 16:
          return RepositoryModule.INSTANCE.provideCollectionItemDao();

          case 17:
          return RepositoryModule.INSTANCE.provideContentItemDao();

          case 18:
          // The data source is built from the ParseCollectionRepository singleton (id 19).
          return RepositoryModule.INSTANCE.provideContentDataSource((ParseCollectionRepository) singletonCImpl.parseCollectionRepositoryProvider.get());

          case 19:
          return new ParseCollectionRepository();

          case 20:
          // The rewarded and interstitial ad controllers (ids 20 and 21) both read the same
          // AppConfig singleton.
          return AppModule.INSTANCE.provideRewardedAds(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (AppConfig) singletonCImpl.appConfigProvider.get());

          case 21:
          return AppModule.INSTANCE.provideInterstitialCounter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (AppConfig) singletonCImpl.appConfigProvider.get());

          case 22:
          return AppModule.INSTANCE.provideNotificationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23:
          // ContentNotifier shares the WebResourceController singleton with every other user of id
          // 7.
          return new ContentNotifier(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (WebResourceController) singletonCImpl.webResourceControllerProvider.get());

          case 130:
          return new AudioPlayerServiceConnection(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // An id not listed above is a wiring error and fails fast with an AssertionError that
          // carries the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service-level component: it adds no providers of its own, and every field it injects comes
   * from the root's singletons.
   */
  public static final class ServiceCImpl extends ServiceC {
    public final ServiceCImpl serviceCImpl = this;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public ServiceCImpl(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public void injectRemoteMessagingService(RemoteMessagingService remoteMessagingService) {
      injectRemoteMessagingService2(remoteMessagingService);
    }

    @Override
    public void injectMediaService(MediaService mediaService) {
      injectMediaService2(mediaService);
    }

    @Override
    public void injectAudioPlayerService(AudioPlayerService audioPlayerService) {
      // The Context comes from the module, not from the service, so the AudioManager below is
      // obtained from the application context.
      Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
      // Looked up on every injection rather than cached in the root.
      audioPlayerService.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      audioPlayerService.appSettings = (AppSettings) singletonCImpl.appSettingsProvider.get();
      audioPlayerService.webResourceController = (WebResourceController) singletonCImpl.webResourceControllerProvider.get();
      // A new AudioNotificationBuilder is made for each injected service; unlike the other fields,
      // it is not shared.
      audioPlayerService.audioNotificationBuilder = new AudioNotificationBuilder(context);
      // Uses the same NotificationManager singleton (id 22) that RemoteMessagingService receives.
      audioPlayerService.notificationManager = (NotificationManager) singletonCImpl.notificationManagerProvider.get();
    }

    /**
     * Gives the media service the shared preferences, settings, collection service and
     * WebResourceController singletons; the CollectionService request may build the whole
     * repository chain on first use.
     */
    public final MediaService injectMediaService2(MediaService instance) {
      MediaServiceInjector.injectSharedPreferences(instance, (SharedPreferences) singletonCImpl.provideSharedPreferencesProvider.get());
      MediaServiceInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      MediaServiceInjector.injectCollectionService(instance, (CollectionService) singletonCImpl.collectionServiceProvider.get());
      MediaServiceInjector.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      return instance;
    }

    /**
     * The ContentNotifier injected here is built from the Context and the shared
     * WebResourceController (id 23).
     */
    public final RemoteMessagingService injectRemoteMessagingService2(
        RemoteMessagingService instance) {
      RemoteMessagingServiceInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      RemoteMessagingServiceInjector.injectNotificationManager(instance, (NotificationManager) singletonCImpl.notificationManagerProvider.get());
      RemoteMessagingServiceInjector.injectContentNotifier(instance, (ContentNotifier) singletonCImpl.contentNotifierProvider.get());
      RemoteMessagingServiceInjector.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      return instance;
    }
  }

  /**
   * Sits between the root and the activity and view model components; one instance lasts for the
   * retained activity state and parents every ActivityCImpl and ViewModelCImpl built from it.
   */
  public static final class ActivityRetainedCImpl extends ActivityRetainedC {
    public Provider provideActivityRetainedLifecycleProvider;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public ActivityRetainedCImpl(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The DoubleCheck wrapper makes repeat calls return the same lifecycle object for this
      // retained component.
      return (ActivityRetainedLifecycle) provideActivityRetainedLifecycleProvider.get();
    }

    public final void initialize(SavedStateHandleHolder savedStateHandleHolderParam) {
      // Only id 0 exists for this component, and it is cached per retained component, not per
      // process.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, activityRetainedCImpl, 0));
    }

    public static final class SwitchingProvider implements Provider {
      public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        // Any id other than 0 is a wiring error.
        if (id != 0) {
          throw new AssertionError(id);
        }
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
      }
    }
  }

  /**
   * View model component: one is built per view model creation through ViewModelCBuilder, and it
   * exposes which view models it can make and how.
   */
  public static final class ViewModelCImpl extends ViewModelC {
    public Provider playlistsViewModelProvider;

    public final ViewModelCImpl viewModelCImpl = this;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ViewModelCImpl(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    @Override
    public Map getHiltViewModelMap() {
      // Maps the playlists key to its provider. Because that provider is not wrapped in
      // DoubleCheck, each get() returns a new PlaylistsViewModel.
      return LazyClassKeyMap.of(ImmutableMap.of(PlaylistsViewModelBindsKey.lazyClassKeyName, playlistsViewModelProvider));
    }

    @Override
    public Map getHiltViewModelAssistedMap() {
      // No view models here take runtime arguments through this map.
      return ImmutableMap.of();
    }

    public final void initialize(SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      // Left unwrapped on purpose: the view model framework, not this component, decides how long
      // the PlaylistsViewModel lives.
      this.playlistsViewModelProvider = new SwitchingProvider(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
    }

    public static final class SwitchingProvider implements Provider {
      public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public SwitchingProvider(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        if (id != 0) {
          throw new AssertionError(id);
        }
        // The view model gets the shared CollectionService, WebResourceController and
        // SharedPreferences singletons.
        return new PlaylistsViewModel((CollectionService) singletonCImpl.collectionServiceProvider.get(), (WebResourceController) singletonCImpl.webResourceControllerProvider.get(), (SharedPreferences) singletonCImpl.provideSharedPreferencesProvider.get());
      }
    }
  }

  /**
   * Activity component: one per activity instance. It injects activities and creates fragment
   * components, and its own binding, the contents viewer factory, is cached for this activity
   * only.
   */
  public static final class ActivityCImpl extends ActivityC {
    public Provider contentsViewerViewModelFactoryProvider;

    public final ActivityCImpl activityCImpl = this;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ActivityCImpl(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      initialize(activityParam);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Combines this activity's view model keys with a fresh ViewModelCBuilder, so each Hilt view
      // model is created inside its own new ViewModelCImpl under the same retained component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public void injectINNLImageViewerActivity(INNLImageViewerActivity iNNLImageViewerActivity) {
      injectINNLImageViewerActivity2(iNNLImageViewerActivity);
    }

    @Override
    public void injectCollectionActivity(CollectionActivity collectionActivity) {
      injectCollectionActivity2(collectionActivity);
    }

    /**
     * SettingsActivity has no injected members, so nothing is done.
     */
    @Override
    public void injectSettingsActivity(SettingsActivity settingsActivity) {
    }

    // InfoActivity takes no members either.
    @Override
    public void injectInfoActivity(vn.dalrarix.VOALearningEnglish.ui.info.InfoActivity infoActivity) {
    }

    // AboutActivity takes no members either.
    @Override
    public void injectAboutActivity(vn.dalrarix.VOALearningEnglish.ui.about.AboutActivity aboutActivity) {
    }

    @Override
    public void injectHomeActivity(HomeActivity homeActivity) {
      injectHomeActivity2(homeActivity);
    }

    @Override
    public void injectSearchActivity(SearchActivity searchActivity) {
      injectSearchActivity2(searchActivity);
    }

    @Override
    public void injectContentsViewerActivity(
        ContentsViewerActivity contentsViewerActivity) {
      injectContentsViewerActivity2(contentsViewerActivity);
    }

    // The older viewers: their base's members, the view model factories and the audio.
    @Override
    public void injectArticleViewerActivity(
        vn.dalrarix.VOALearningEnglish.ui.viewer.ArticleViewerActivity instance) {
      // The base fields are set first, and then the subclass fields below.
      injectBaseViewerActivity(instance);
      // A new factory provider is made for each injection, holding the singletons read at that
      // moment; the provider itself is not cached anywhere.
      instance.viewModelFactoryProvider = new vn.dalrarix.VOALearningEnglish.ui.viewer.ArticleViewModelFactory.ViewModelFactoryProvider((AppConfig) singletonCImpl.appConfigProvider.get(), (AppGlobal) singletonCImpl.appGlobalProvider.get(), (CollectionService) singletonCImpl.collectionServiceProvider.get(), (WebResourceController) singletonCImpl.webResourceControllerProvider.get(), (AppSettings) singletonCImpl.appSettingsProvider.get());
      // The same AudioPlayerServiceConnection singleton that AudioButtonReceiver gets.
      instance.audioPlayerServiceConnection = (AudioPlayerServiceConnection) singletonCImpl.audioPlayerServiceConnectionProvider.get();
    }

    @Override
    public void injectVideoViewerActivity(
        vn.dalrarix.VOALearningEnglish.ui.viewer.VideoViewerActivity instance) {
      // The video viewer shares the base fields, but its factory takes no AppGlobal.
      injectBaseViewerActivity(instance);
      instance.viewModelFactoryProvider = new vn.dalrarix.VOALearningEnglish.ui.viewer.VideoViewModelFactory.Provider((AppConfig) singletonCImpl.appConfigProvider.get(), (CollectionService) singletonCImpl.collectionServiceProvider.get(), (WebResourceController) singletonCImpl.webResourceControllerProvider.get(), (AppSettings) singletonCImpl.appSettingsProvider.get());
      // Read from the activity's own application context, so the activity must already have a base
      // context when it is injected.
      instance.audioManager = (AudioManager) instance.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Fills the four fields common to both viewer activities; the wildcard lets it take any
     * BaseViewerActivity subclass.
     */
    public final void injectBaseViewerActivity(
        vn.dalrarix.VOALearningEnglish.ui.viewer.BaseViewerActivity<?> instance) {
      instance.appSettings = (AppSettings) singletonCImpl.appSettingsProvider.get();
      instance.appGlobal = (AppGlobal) singletonCImpl.appGlobalProvider.get();
      instance.interstitialAd = (InterstitialAdController) singletonCImpl.interstitialAdControllerProvider.get();
      instance.appNavigator = (AppNavigator) singletonCImpl.appNavigatorProvider.get();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment component built from this builder is a child of this activity's component.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    public Map getViewModelKeys() {
      // Only the playlists view model is listed; the flag value comes from
      // PlaylistsViewModelKeyModule.provide().
      return LazyClassKeyMap.of(ImmutableMap.of(PlaylistsViewModelProvideKey.lazyClassKeyName, Boolean.valueOf(PlaylistsViewModelKeyModule.provide())));
    }

    public final void initialize(Activity activityParam) {
      // SingleCheck gives one ContentsViewerViewModel.Factory per activity component without a
      // lock.
      this.contentsViewerViewModelFactoryProvider = SingleCheck.provider(new SwitchingProvider(singletonCImpl, activityRetainedCImpl, activityCImpl, 0));
    }

    /**
     * The collection screen gets only the shared AppGlobal and AppNavigator.
     */
    public final CollectionActivity injectCollectionActivity2(CollectionActivity instance) {
      CollectionActivityInjector.injectAppGlobal(instance, (AppGlobal) singletonCImpl.appGlobalProvider.get());
      CollectionActivityInjector.injectAppNavigator(instance, (AppNavigator) singletonCImpl.appNavigatorProvider.get());
      return instance;
    }

    public final ContentsViewerActivity injectContentsViewerActivity2(
        ContentsViewerActivity instance) {
      ContentsViewerInjector.injectCollectionService(instance, (CollectionService) singletonCImpl.collectionServiceProvider.get());
      // The factory comes from this activity's SingleCheck provider, so the activity's own calls
      // get the same factory object while the other fields are process-wide singletons.
      ContentsViewerInjector.injectFactory(instance, (ContentsViewerViewModel.Factory) contentsViewerViewModelFactoryProvider.get());
      ContentsViewerInjector.injectService(instance, (MediaServiceConnection) singletonCImpl.mediaServiceConnectionProvider.get());
      ContentsViewerInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      ContentsViewerInjector.injectInterstitialAdController(instance, (InterstitialAdController) singletonCImpl.interstitialAdControllerProvider.get());
      ContentsViewerInjector.injectAppNavigator(instance, (AppNavigator) singletonCImpl.appNavigatorProvider.get());
      return instance;
    }

    /**
     * The home screen shares the same MediaServiceConnection that the application and mini player
     * get.
     */
    public final HomeActivity injectHomeActivity2(HomeActivity instance) {
      HomeActivityInjector.injectCollectionService(instance, (CollectionService) singletonCImpl.collectionServiceProvider.get());
      HomeActivityInjector.injectMediaServiceConnection(instance, (MediaServiceConnection) singletonCImpl.mediaServiceConnectionProvider.get());
      HomeActivityInjector.injectAppGlobal(instance, (AppGlobal) singletonCImpl.appGlobalProvider.get());
      HomeActivityInjector.injectAppNavigator(instance, (AppNavigator) singletonCImpl.appNavigatorProvider.get());
      return instance;
    }

    /**
     * The image viewer needs only the WebResourceController singleton.
     */
    public final INNLImageViewerActivity injectINNLImageViewerActivity2(
        INNLImageViewerActivity instance) {
      ImageViewerInjector.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      return instance;
    }

    /**
     * Search gets only AppConfig.
     */
    public final SearchActivity injectSearchActivity2(SearchActivity instance) {
      SearchActivityInjector.injectAppConfig(instance, (AppConfig) singletonCImpl.appConfigProvider.get());
      return instance;
    }

    /**
     * Builds the contents viewer factory for id 0; any other id fails with an AssertionError.
     */
    public static final class SwitchingProvider implements Provider {
      public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ActivityCImpl activityCImpl;

      public final int id;

      public SwitchingProvider(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        if (id != 0) {
          throw new AssertionError(id);
        }
        // The factory takes the collection, item and referrer at call time, which cannot be
        // injected, and adds the shared singletons.
        return new ContentsViewerViewModel.Factory() {
          @Override
          public ContentsViewerViewModel create(MediaCollection collection, ContentItem item,
              Referrer referrer) {
            // Singletons are read on each create() call, not when the factory is built; because
            // they are DoubleCheck cached, each call still gets the same instances.
            return new ContentsViewerViewModel(collection, item, referrer,
                (AppConfig) singletonCImpl.appConfigProvider.get(), (AppGlobal) singletonCImpl.appGlobalProvider.get(),
                (CollectionService) singletonCImpl.collectionServiceProvider.get(), (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
          }
        };
      }
    }
  }

  /**
   * Fragment component: one per fragment instance. Its one binding, the collection view model
   * factory, is cached per fragment.
   */
  public static final class FragmentCImpl extends FragmentC {
    public Provider contentListViewModelFactoryProvider;

    public final FragmentCImpl fragmentCImpl = this;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public FragmentCImpl(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      initialize(fragmentParam);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments reuse the activity's view model keys and builder setup; each call still returns
      // a new factory object.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public void injectContentListFragment(PlaylistFragment contentListFragment) {
      injectContentListFragment2(contentListFragment);
    }

    @Override
    public void injectArticleFragment(ArticleFragment articleFragment) {
      injectArticleFragment2(articleFragment);
    }

    @Override
    public void injectAddToPlaylistFragment(AddToPlaylistFragment addToPlaylistFragment) {
      injectAddToPlaylistFragment2(addToPlaylistFragment);
    }

    @Override
    public void injectMiniPlayerFragment(MiniPlayerFragment miniPlayerFragment) {
      injectMiniPlayerFragment2(miniPlayerFragment);
    }

    @Override
    public void injectSettingsFragment(SettingsFragment settingsFragment) {
      injectSettingsFragment2(settingsFragment);
    }

    @Override
    public void injectPlayerFragment(PlayerFragment playerFragment) {
    }

    @Override
    public void injectPlaylistsFragment(PlaylistsFragment playlistsFragment) {
      injectPlaylistsFragment2(playlistsFragment);
    }

    @Override
    public void injectProgramListFragment(ProgramListFragment programListFragment) {
      injectProgramListFragment2(programListFragment);
    }

    @Override
    public void injectReaderSettingsDialogFragment(
        ReaderSettingsDialogFragment readerSettingsDialogFragment) {
      injectReaderSettingsDialogFragment2(readerSettingsDialogFragment);
    }

    @Override
    public void injectExternalLinkFragment(ExternalLinkFragment externalLinkFragment) {
      injectExternalLinkFragment2(externalLinkFragment);
    }

    public final void initialize(Fragment fragmentParam) {
      // SingleCheck keeps one CollectionViewModel.Factory for this fragment component.
      this.contentListViewModelFactoryProvider = SingleCheck.provider(new SwitchingProvider(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, 0));
    }

    /**
     * The article fragment shares the settings and WebResourceController singletons.
     */
    public final ArticleFragment injectArticleFragment2(ArticleFragment instance) {
      ArticleFragmentInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      ArticleFragmentInjector.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      return instance;
    }

    public final PlaylistFragment injectContentListFragment2(PlaylistFragment instance) {
      // The fragment receives a factory because the collection is chosen at runtime.
      FragmentInjectors.injectViewModelFactory(instance, (CollectionViewModel.Factory) contentListViewModelFactoryProvider.get());
      // The web controller and navigator are shared singletons, while the factory above belongs to
      // this fragment only.
      FragmentInjectors.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      FragmentInjectors.injectAppNavigator(instance, (AppNavigator) singletonCImpl.appNavigatorProvider.get());
      return instance;
    }

    /**
     * Sets the WebResourceController and AppSettings through ExternalLinkInjector.
     */
    public final ExternalLinkFragment injectExternalLinkFragment2(ExternalLinkFragment instance) {
      ExternalLinkInjector.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      ExternalLinkInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      return instance;
    }

    /**
     * Same MediaServiceConnection singleton as the home activity.
     */
    public final MiniPlayerFragment injectMiniPlayerFragment2(MiniPlayerFragment instance) {
      MiniPlayerInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      MiniPlayerInjector.injectMediaServiceConnection(instance, (MediaServiceConnection) singletonCImpl.mediaServiceConnectionProvider.get());
      MiniPlayerInjector.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      return instance;
    }

    /**
     * The playlists list gets only the navigator; its view model is made through the view model
     * map.
     */
    public final PlaylistsFragment injectPlaylistsFragment2(PlaylistsFragment instance) {
      PlaylistsFragmentInjector.injectAppNavigator(instance, (AppNavigator) singletonCImpl.appNavigatorProvider.get());
      return instance;
    }

    /**
     * Adding to a playlist uses the shared CollectionService, so changes go to the same repository
     * the other screens read.
     */
    public final AddToPlaylistFragment injectAddToPlaylistFragment2(AddToPlaylistFragment instance) {
      AddToPlaylistInjector.injectCollectionService(instance, (CollectionService) singletonCImpl.collectionServiceProvider.get());
      AddToPlaylistInjector.injectWebResourceController(instance, (WebResourceController) singletonCImpl.webResourceControllerProvider.get());
      return instance;
    }

    /**
     * Gets only the AppNavigator singleton.
     */
    public final ProgramListFragment injectProgramListFragment2(ProgramListFragment instance) {
      ProgramListFragmentInjector.injectAppNavigator(instance, (AppNavigator) singletonCImpl.appNavigatorProvider.get());
      return instance;
    }

    /**
     * Reader settings read and write the same AppSettings that the article fragment and viewers
     * use.
     */
    public final ReaderSettingsDialogFragment injectReaderSettingsDialogFragment2(
        ReaderSettingsDialogFragment instance) {
      ReaderSettingsInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      return instance;
    }

    /**
     * The settings screen gets AppConfig, AppSettings and CollectionService, all from the root.
     */
    public final SettingsFragment injectSettingsFragment2(SettingsFragment instance) {
      SettingsFragmentInjector.injectAppConfig(instance, (AppConfig) singletonCImpl.appConfigProvider.get());
      SettingsFragmentInjector.injectAppSettings(instance, (AppSettings) singletonCImpl.appSettingsProvider.get());
      SettingsFragmentInjector.injectCollectionService(instance, (CollectionService) singletonCImpl.collectionServiceProvider.get());
      return instance;
    }

    /**
     * Builds the collection view model factory for id 0; any other id fails with an
     * AssertionError.
     */
    public static final class SwitchingProvider implements Provider {
      public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ActivityCImpl activityCImpl;

      public final FragmentCImpl fragmentCImpl;

      public final int id;

      public SwitchingProvider(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        if (id != 0) {
          throw new AssertionError(id);
        }
        // The factory takes a MediaCollection at call time; for example, two create() calls with
        // different collections give two view models that share the same singletons.
        return new CollectionViewModel.Factory() {
          @Override
          public CollectionViewModel create(MediaCollection item) {
            // Each view model also gets the application Context, not the fragment's, through the
            // module.
            return new CollectionViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (AppConfig) singletonCImpl.appConfigProvider.get(),
                (AppGlobal) singletonCImpl.appGlobalProvider.get(), item, (CollectionService) singletonCImpl.collectionServiceProvider.get(),
                (WebResourceController) singletonCImpl.webResourceControllerProvider.get(), (SharedPreferences) singletonCImpl.provideSharedPreferencesProvider.get());
          }
        };
      }
    }
  }

  /**
   * Builder for ServiceCImpl; a Service must be given before build().
   */
  public static final class ServiceCBuilder implements ServiceComponentBuilder {
    public Service service;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    @Override
    public ServiceC build() {
      // Fails with IllegalStateException if service(...) was not called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null Service is rejected here with a NullPointerException.
      this.service = (Service) Preconditions.checkNotNull(service);
      return this;
    }

    public ServiceCBuilder(AppComponent_HiltComponents_SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * Builder for ViewModelCImpl; both the SavedStateHandle and the ViewModelLifecycle are required.
   */
  public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycle;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    @Override
    public ViewModelC build() {
      // Either check throws if its setter was skipped, so a half-set builder never creates a
      // component.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle is rejected when it is set.
      this.savedStateHandle = (SavedStateHandle) Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = (ViewModelLifecycle) Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    public ViewModelCBuilder(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  /**
   * Builder for FragmentCImpl under a fixed activity component; a Fragment must be set first.
   */
  public static final class FragmentCBuilder implements FragmentComponentBuilder {
    public Fragment fragment;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    @Override
    public FragmentC build() {
      // Throws IllegalStateException if fragment(...) was never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = (Fragment) Preconditions.checkNotNull(fragment);
      return this;
    }

    public FragmentCBuilder(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Builder for ActivityCImpl under a fixed retained component; an Activity must be set.
   */
  public static final class ActivityCBuilder implements ActivityComponentBuilder {
    public Activity activity;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = (Activity) Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityC build() {
      // Throws IllegalStateException when no Activity was supplied.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }

    public ActivityCBuilder(AppComponent_HiltComponents_SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  /**
   * Builder for ActivityRetainedCImpl; a SavedStateHandleHolder must be set before build().
   */
  public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    public SavedStateHandleHolder savedStateHandleHolder;

    public final AppComponent_HiltComponents_SingletonCImpl singletonCImpl;

    @Override
    public ActivityRetainedC build() {
      // Throws IllegalStateException if savedStateHandleHolder(...) was skipped; otherwise the new
      // component sets up its lifecycle provider.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = (SavedStateHandleHolder) Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    public ActivityRetainedCBuilder(AppComponent_HiltComponents_SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }
  }
}
