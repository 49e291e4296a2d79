/*
 * Hilt module in the singleton component that supplies one app-wide instance of each dependency,
 * including the HTTP client, an image resource controller built from the CDN host and its
 * alternate sources, system services, preferences and the Realm configuration. It binds AppConfig,
 * AppGlobal and AppNavigator to their concrete classes. It provides the ad controllers as nullable
 * values that are null for premium users.
 */
package app.di

import ads.InterstitialAdController
import ads.InterstitialAdManager
import ads.RewardedAdController
import ads.RewardedAdManager
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.images.AlternateSourcesProvider
import app.images.ImageResourceController
import app.images.WebResourceController
import app.sources.CdnSourcesProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.realm.Realm
import io.realm.RealmConfiguration
import javax.inject.Singleton
import okhttp3.OkHttpClient
import vn.dalrarix.VOALearningEnglish.R

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient()

    @Provides @Singleton
    fun provideWebResourceController(
        @ApplicationContext context: Context,
        okHttpClient: OkHttpClient,
        alternateSrcsProvider: AlternateSourcesProvider,
    ): WebResourceController =
        ImageResourceController(context, Uri.parse(context.getString(R.string.cdn_base_url)).host ?: "", okHttpClient, alternateSrcsProvider)

    @Provides @Singleton
    fun provideAlternateSourcesProvider(@ApplicationContext context: Context): AlternateSourcesProvider =
        CdnSourcesProvider(context.getString(R.string.cdn_base_url))

    @Provides @Singleton
    fun provideNotificationManager(@ApplicationContext context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Provides @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("voale.prefs", Context.MODE_PRIVATE)

    @Provides @Singleton
    fun provideRealmConfiguration(): RealmConfiguration = Realm.getDefaultConfiguration()!!

    @Provides @Singleton
    fun provideAppConfig(impl: RemoteAppConfig): AppConfig = impl

    @Provides @Singleton
    fun provideAppGlobal(impl: BookmarkStore): AppGlobal = impl

    @Provides @Singleton
    fun provideAppNavigator(impl: DefaultAppNavigator): AppNavigator = impl

    @Provides @Singleton
    fun provideInterstitialCounter(
        @ApplicationContext context: Context,
        appConfig: AppConfig,
    ): InterstitialAdController? {
        // The premium check runs once, when the singleton is first created, so every consumer must
        // handle a null controller.
        if (AppLaunchGate.isPremium(context)) return null
        return InterstitialAdManager(
            context = context,
            adUnit = appConfig.interstitialAdUnit,
            prefsName = "voale.prefs",
            countKey = "interstitial_event_count",
            adConfig = appConfig.interstitialConfig,
        )
    }

    @Provides @Singleton
    fun provideRewardedAds(
        @ApplicationContext context: Context,
        appConfig: AppConfig,
    ): RewardedAdController? {
        if (AppLaunchGate.isPremium(context)) return null
        return RewardedAdManager(context, appConfig.rewardedAdUnit)
    }
}
