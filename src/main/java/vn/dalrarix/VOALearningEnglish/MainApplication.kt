package vn.dalrarix.VOALearningEnglish

import android.app.Application
import android.content.Context
import android.content.Intent
import app.collections.remote.LikeSyncManager
import app.di.AppConfig
import app.di.AppGlobal
import app.di.AppSettings
import app.collection.CollectionService
import ads.InterstitialAdController
import remote.ContentDataSource
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.images.ImageLoaderConfig
import app.images.WebResourceController
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic
import com.parse.Parse
import com.parse.ParseInstallation
import components.SingletonC
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager
import io.branch.referral.Branch
import io.realm.Realm
import javax.inject.Inject
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerServiceConnection
import vn.dalrarix.VOALearningEnglish.services.MediaService
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection
import okhttp3.OkHttpClient

/**
 * The application: builds the object graph, injects itself and sets up at start what the code
 * expects to be set up: Parse, the image loader, Realm, the media service binding and the
 * deep-link SDK (the services create the notification channels they post to).
 */
class MainApplication : Application(), GeneratedComponentManager<Any> {
    @Inject lateinit var appConfig: AppConfig
    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var mediaServiceConnection: MediaServiceConnection
    @Inject lateinit var webResourceController: WebResourceController

    private val componentManager = ApplicationComponentManager {
        AppComponent_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        current = this
        // The graph's Realm provider reads the default configuration, so Realm comes first.
        Realm.init(this)
        LikeSyncManager.setupRealmConfig()
        (generatedComponent() as SingletonC).injectMainApplication(this)
        super.onCreate()
        Parse.initialize(Parse.Configuration.Builder(this)
            .applicationId(getString(R.string.parse_application_id))
            .server(appConfig.serverUrl)
            .build())
        // Likes and reads point at this installation, so it is saved first; then pending likes sync.
        ParseInstallation.getCurrentInstallation().saveInBackground()
            .continueWith { LikeSyncManager.runSyncInBackground() }
        ImageLoaderConfig.init(this, Md5FileNameGenerator())
        // Iconics' start-up and the icon fonts that {gmi-…} and {ion-…} texts name (the library's
        // start-up is not merged in; without the context, fonts load only after a first icon drawable).
        Iconics.init(this)
        Iconics.registerFont(MaterialDesignIconic)
        Iconics.registerFont(Ionicons)
        bindService(Intent(this, MediaService::class.java), mediaServiceConnection, Context.BIND_AUTO_CREATE)
        Branch.getAutoInstance(this)
    }

    // The older screens (activities/, fragments/, viewholders/) reach the app through this
    // instance, as they did through their MyApplication: the graph's singletons and the hosts the
    // app trusts.
    private val graph get() = generatedComponent() as AppComponent_HiltComponents_SingletonC.AppComponent_HiltComponents_SingletonCImpl

    val collectionService: CollectionService get() = graph.collectionServiceProvider.get() as CollectionService

    val contentDataSource: ContentDataSource get() = graph.contentDataSourceProvider.get() as ContentDataSource

    val appGlobal: AppGlobal get() = graph.appGlobalProvider.get() as AppGlobal

    /** The audio player service of the older screens while it is bound; null before. */
    fun getAudioPlayerService(): AudioPlayerService? =
        (graph.audioPlayerServiceConnectionProvider.get() as AudioPlayerServiceConnection).service

    /** Null for ad-free users, as the graph provides it. */
    val interstitialAdController: InterstitialAdController? get() = graph.interstitialAdControllerProvider.get() as InterstitialAdController?

    /** Hosts named by the Remote Config key "trusted_hosts" (comma separated), read by loadTrustedHosts. */
    @Volatile var trustedHosts: Set<String> = emptySet()
        private set

    /** Reads the trusted hosts again (ConnectivityChangeReceiver calls it), off the main thread. */
    fun loadTrustedHosts() {
        Thread {
            trustedHosts = FirebaseRemoteConfig.getInstance().getString("trusted_hosts")
                .split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
        }.start()
    }

    // For the older viewers (fragments/ArticleViewFragment).

    /** Whether videos missing from their host are looked for on Dropbox (Remote Config "use_dropbox_url"). */
    fun useDropboxUrl(): Boolean = FirebaseRemoteConfig.getInstance().getString("use_dropbox_url").toBoolean()

    companion object {
        private lateinit var current: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = current

        /** The app's HTTP client (the graph's). */
        @JvmStatic
        fun createHelper(): OkHttpClient = current.graph.provideOkHttpClientProvider.get() as OkHttpClient
    }
}
