package vn.dalrarix.VOALearningEnglish

import android.app.Application
import android.content.Context
import android.content.Intent
import app.collections.remote.LikeSyncManager
import app.di.AppConfig
import app.di.AppSettings
import app.images.ImageLoaderConfig
import app.images.WebResourceController
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.mikepenz.iconics.Iconics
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
import vn.dalrarix.VOALearningEnglish.services.MediaService
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection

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
        // The icon font that {gmi-…} texts name (its library start-up is not merged in).
        Iconics.registerFont(MaterialDesignIconic)
        bindService(Intent(this, MediaService::class.java), mediaServiceConnection, Context.BIND_AUTO_CREATE)
        Branch.getAutoInstance(this)
    }
}
