/*
 * Runs the audio player service under Robolectric with a paused main looper. Setup creates the
 * service, registers its binder for the app's bind calls, and starts the first of a two-article
 * list; every test begins from that playing state. Audio loading and notification building finish
 * on other threads, so each wait alternates advancing the main looper with real sleeps. The tests
 * then check audio focus, the notification, the noisy broadcast, the button receiver, moving on
 * after the end of an item, and release on destroy.
 */
package vn.dalrarix.VOALearningEnglish.services

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.data.models.Article

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AudioPlayerServiceTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    private lateinit var controller: ServiceController<AudioPlayerService>
    private lateinit var service: AudioPlayerService

    /**
     * The duration of 60 matches the 60_000 ms that every shadow media player reports from setup.
     */
    private fun article(id: Int) = Article().apply {
        articleId = id
        title = "Article $id"
        duration = 60
        audio = "http://127.0.0.1:1337/media/audio.mp3"
    }

    /**
     * Polls for up to 10 s of wall time; each round advances the paused looper by 100 ms, then
     * sleeps 50 ms so background threads can progress. It returns quietly on timeout, so callers
     * must assert afterwards.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /**
     * Wraps waitUntil with an assertion, so a timeout fails with the expected and actual status.
     */
    private fun waitFor(status: AudioPlayerService.PlaybackStatus) {
        // The audio comes from the local server, in the background, then the player prepares.
        waitUntil { service.getPlaybackState().value == status }
        assertEquals(status, service.getPlaybackState().value)
    }

    @Before
    fun startService() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Every media player the service creates reports a 60_000 ms duration and no preparation
        // delay, so preparing finishes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        controller = Robolectric.buildService(AudioPlayerService::class.java).create()
        service = controller.get()
        // Binding from the app's connection reaches this service.
        val binder = service.onBind(Intent(app, AudioPlayerService::class.java))
        // Makes the app's bindService for this component receive this same binder; the button
        // receiver test relies on it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioPlayerService::class.java), binder
        )
        // Starting at index 0 of a two-item list means there is a next item but no previous one.
        service.playArticle(article(101), listOf(article(101), article(102)), 0)
        waitFor(AudioPlayerService.PlaybackStatus.PLAYING)
    }

    @Test
    fun playsTheArticleWithFocusNotificationNoisyReceiverAndItsList() {
        assertTrue(service.getPlayer()!!.isPlaying)
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertNotNull(shadowOf(audioManager).lastAudioFocusRequest)
        // The notification is built in the background.
        waitUntil { shadowOf(service).lastForegroundNotification != null }
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Article 101", shadowOf(notification).contentTitle)
        // play/pause, next, close: no previous item at index 0
        assertEquals(3, notification.actions.size)

        // The noisy broadcast goes through the receiver the service registered, which pauses
        // playback.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        waitFor(AudioPlayerService.PlaybackStatus.PAUSED)
        assertFalse(service.getPlayer()!!.isPlaying)

        // The current article changes at once, while playback of the new item begins only after
        // preparing.
        service.skipToNext()
        assertEquals(102, service.getCurrentArticle()!!.articleId)
        waitFor(AudioPlayerService.PlaybackStatus.PLAYING)
    }

    @Test
    fun buttonsReachTheServiceThroughTheConnection() {
        val receiver = AudioButtonReceiver()
        // The first press only binds the connection; nothing reaches the service until the looper
        // runs.
        receiver.onReceive(app, Intent("vn.dalrarix.intent.action.PLAY_PAUSE"))
        shadowOf(Looper.getMainLooper()).idle()
        // The connection was bound by the first broadcast; the press reaches the service now.
        receiver.onReceive(app, Intent("vn.dalrarix.intent.action.PLAY_PAUSE"))
        waitFor(AudioPlayerService.PlaybackStatus.PAUSED)
        // A media button ACTION_UP for play/pause resumes the paused player.
        val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        receiver.onReceive(app, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, up))
        waitFor(AudioPlayerService.PlaybackStatus.PLAYING)

        receiver.onReceive(app, Intent("vn.dalrarix.intent.action.CONTENT"))
        assertEquals(".ui.home.HomeActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName)
        // CANCEL stops playback and clears the current article.
        receiver.onReceive(app, Intent("vn.dalrarix.intent.action.CANCEL"))
        assertNull(service.getCurrentArticle())
    }

    @Test
    fun theNextArticleStartsOnTheMainThreadAfterTheEnd() {
        // Seeks to 100 ms before the 60 s end, so completion comes after about 100 ms of looper
        // time.
        service.getPlayer()!!.seekTo(59_900)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Past the 2 s pause, the skip still waits for the main thread.
        Thread.sleep(2500)
        // The looper is not advanced during the real sleep, so the posted skip has not run and
        // article 101 is still current.
        assertEquals(101, service.getCurrentArticle()!!.articleId)
        waitUntil { service.getCurrentArticle()?.articleId == 102 }
        waitFor(AudioPlayerService.PlaybackStatus.PLAYING)
    }

    @Test
    fun destroyingTheServiceReleasesThePlayerFocusAndNoisyReceiver() {
        controller.destroy()
        assertNull(service.getPlayer())
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The service itself is the focus listener, so it must be the one abandoned.
        assertEquals(service, shadowOf(audioManager).lastAbandonedAudioFocusListener)
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY) })
    }
}
