/*
 * Plays an article through ArticleViewerActivity bound to a real AudioPlayerService built by
 * Robolectric, with ShadowMediaPlayer reporting a 60-second track. The main test walks through
 * play, the highlight script sent to the web view, replay and speed buttons, pause, the reader
 * settings dialog, like and share. Along the way it checks the stored settings and the strings
 * sent to the page. The second test checks that the play button's icon follows the playback state.
 * waitUntil polls because playback state changes arrive asynchronously.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.analytics.Referrer
import extensions.BadgeDrawable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.services.AudioPlayerService

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ArticleViewerActivityTest {
    /**
     * Stored once when the test instance is built.
     */
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Each round advances the looper clock by 100 ms and sleeps 50 ms of real time, for up to 10
     * s. It then asserts the condition once more.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    /** The viewer on an article with audio; its connection binds the service made here. */
    private fun open(): ArticleViewerActivity {
        // Both permissions are granted up front, so permission checks inside the viewer and
        // service succeed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_NETWORK_STATE)
        // Every data source the shadow player opens reports a duration of 60 000 ms and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // The viewer's connection binds this service.
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        // Maps the service's component to its binder, so the viewer's bindService call connects to
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioPlayerService::class.java),
            service.onBind(Intent(app, AudioPlayerService::class.java))
        )
        // The duration of 60 matches the 60-second media info. With 4 likes, one like should show
        // 5.
        val article = Article().apply {
            articleId = 101
            title = "Sleep and memory"
            duration = 60
            audio = "http://127.0.0.1:1337/media/audio.mp3"
            htmlContent = "<p>Sleep helps memory.</p>"
            branchLink = "https://links.example/article/101"
            likeCount = 4
        }
        val intent = Intent(app, ArticleViewerActivity::class.java)
            .putExtra("article", article)
            .putExtra("referrer", Referrer("test", null))
        return Robolectric.buildActivity(ArticleViewerActivity::class.java, intent).setup().get()
    }

    @Test
    fun playsTheArticleWithHighlightSpeedSeekAndReaderSettings() {
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Sleep and memory", activity.supportActionBar!!.title.toString())
        // The play button is enabled once the viewer is set up.
        assertTrue(activity.playerPlayPause.isEnabled)

        // Play: the audio comes from the local server; the page's text follows the audio.
        activity.playerPlayPause.performClick()
        waitUntil { activity.audioPlayerServiceConnection.playbackState.value == AudioPlayerService.PlaybackStatus.PLAYING }
        waitUntil { shadowOf(activity.webView).lastEvaluatedJavascript?.startsWith("highlightTextWithTime(") == true }
        assertTrue(activity.playerReplay5.isEnabled)

        // Replay 5 s from 7 s gives 2 s; the speed steps to 1.25x and is kept.
        val player = activity.audioPlayerServiceConnection.player!!
        // The position is read only after idling, so the replay check starts from whatever the
        // player actually holds.
        player.seekTo(7000)
        shadowOf(Looper.getMainLooper()).idle()
        val position = player.currentPosition
        activity.playerReplay5.performClick()
        // The slider counts milliseconds: from 7000, replay gives 7000 - 5000 = 2000.
        assertEquals(position - 5000, activity.playerSlider.progress)
        activity.playerPlaySpeed.performClick()
        assertEquals("1.25x", activity.playerPlaySpeed.text.toString())
        // The speed is saved in app settings, not only shown on the button.
        assertEquals(1.25f, activity.appSettings.playbackSpeed)

        // Pause
        activity.playerPlayPause.performClick()
        waitUntil { activity.audioPlayerServiceConnection.playbackState.value == AudioPlayerService.PlaybackStatus.PAUSED }

        // Reader settings: a larger text goes to the page and the settings.
        shadowOf(activity).clickMenuItem(R.id.settingsMenuItem)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("reader_settings_fragment") as ReaderSettingsDialog
        // The second text size button sets 110 percent.
        dialog.textSizeButtons[1].performClick()
        assertEquals(110, activity.appSettings.textSize)
        // The size goes to the page as a javascript: URL load, not through evaluateJavascript.
        assertEquals("javascript:setTextSize('110%')", shadowOf(activity.webView).lastLoadedUrl)

        // Like and share
        val like = shadowOf(activity).optionsMenu.findItem(R.id.action_like)
        // Calls onOptionsItemSelected directly with the item taken from the shadow's options menu.
        activity.onOptionsItemSelected(like)
        assertTrue(activity.viewModel.article.isLiked == true)
        // Layer 1 of the like icon is a BadgeDrawable whose text is the like count: 4 + 1 = 5.
        assertEquals("5", ((like.icon as LayerDrawable).getDrawable(1) as BadgeDrawable).text)
        shadowOf(activity).clickMenuItem(R.id.shareMenuItem)
        // Share is started for a result, with a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun thePlayButtonShowsPauseWhilePlayingAndPlayWhilePaused() {
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the resource id the current button drawable was created from.
        fun icon() = shadowOf(activity.playerPlayPause.drawable).createdFromResId

        activity.playerPlayPause.performClick()
        waitUntil { activity.audioPlayerServiceConnection.playbackState.value == AudioPlayerService.PlaybackStatus.PLAYING }
        assertEquals(R.drawable.baseline_pause_24, icon())
        activity.playerPlayPause.performClick()
        waitUntil { activity.audioPlayerServiceConnection.playbackState.value == AudioPlayerService.PlaybackStatus.PAUSED }
        assertEquals(R.drawable.baseline_play_arrow_24, icon())
    }
}
