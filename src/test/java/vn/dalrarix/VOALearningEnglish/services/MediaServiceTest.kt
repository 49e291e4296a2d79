/*
 * Drives the media service the way the app does: each test creates the service, hands its binder
 * to every connection the app bound, then calls the app's media service connection as the viewer,
 * mini player and notification would. Setup registers an MP3 decoder that outputs zeros, so
 * ExoPlayer goes through preparing, playing and completing without real audio. Articles with audio
 * copy a 2 s file into the per-article directory, so playback reads a local file. Because waits
 * advance the paused main looper while background threads run, every assertion on playback state
 * is wrapped in a polling wait. tearDown destroys every service still listed in services.
 */
package vn.dalrarix.VOALearningEnglish.services

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.di.AppSettings
import app.links.MediaCollection
import app.media.ContentItem
import app.media.getItemDirectory
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.io.File
import java.time.Duration
import media.player.PlaybackState
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity

/**
 * Playback (issue 8) as the app drives it: MainApplication's binding of MediaService completed
 * with the created service's binder, then the calls the viewer, the mini player and the media
 * notification make. The queue holds seed articles whose audio (server/media/audio.mp3, 2 s) is
 * stored where a downloaded article keeps it. Robolectric has no MP3 decoder: a stand-in decoder
 * writes silence, so ExoPlayer runs its real state machine without sound.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MediaServiceTest {
    private lateinit var app: MainApplication
    /**
     * Each created controller is kept here so tearDown can destroy it; a test that destroys one
     * itself must remove it first.
     */
    private val services = mutableListOf<ServiceController<MediaService>>()
    /**
     * The collection with id -104; the restart test checks that this id is restored.
     */
    private val asItIs = MediaCollection.PROGRAMS.getValue(-104)

    @Before
    fun setUp() {
        app = androidx.test.core.app.ApplicationProvider.getApplicationContext()
        // The codec is registered for audio/mpeg so ExoPlayer picks it when it selects a decoder
        // for the MP3 track.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
            .build())
        // Each call writes at most 4608 zero bytes and marks the whole input as consumed, so
        // decoding always advances and output is silence.
        ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output ->
            output.put(ByteArray(minOf(output.remaining(), 4608)))
            input.position(input.limit())
        })
    }

    @After
    fun tearDown() {
        services.forEach { it.destroy() }
    }

    /** Creates the service and hands its binder to the connections the app bound. */
    private fun connect(): MediaService {
        // Builds the service with an explicit intent and calls create() only; binding is done by
        // hand below.
        val controller = Robolectric.buildService(MediaService::class.java, Intent(app, MediaService::class.java)).create()
        services += controller
        val binder = controller.get().onBind(Intent(app, MediaService::class.java))
        // Only connections the app has already bound receive the binder, so the app must bind
        // before connect() is called.
        shadowOf(app).boundServiceConnections.forEach {
            it.onServiceConnected(ComponentName(app, MediaService::class.java), binder)
        }
        return controller.get()
    }

    /**
     * Every item gets a duration of 2; only items with audio get a URL and a stored file.
     */
    private fun article(id: Int, title: String, publishedTime: String, withAudio: Boolean = true) = Article().apply {
        articleId = id
        this.title = title
        this.publishedTime = publishedTime
        duration = 2
        if (withAudio) {
            audio = "http://127.0.0.1:1337/media/audio.mp3"
            // getItemDirectory gives the article's folder; its parents are created, then the file
            // is copied with overwrite on, because each use of the getters below copies the file
            // again.
            File(getItemDirectory(this, app), "audio.mp3").also { it.parentFile!!.mkdirs() }
                .let { File("server/media/audio.mp3").copyTo(it, true) }
        }
    }

    /**
     * These are getters, so each use builds a new Article and copies its file again.
     */
    private val smallTalk get() = article(101, "How to Make Small Talk", "2025-05-03T14:00:00.000Z")
    /**
     * Has no audio, so the queue must skip it.
     */
    private val presentPerfect get() = article(102, "Using Present Perfect for Life Experiences", "2025-05-02T14:00:00.000Z", withAudio = false)
    private val sleep get() = article(103, "Sleep and Your Health", "2025-05-01T14:00:00.000Z")

    /**
     * Unlike the other files' waits, this one fails with "timed out" once the deadline passes;
     * each round advances the looper 20 ms and sleeps 2 ms.
     */
    private fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    /**
     * Null-safe, so a missing current item compares as null rather than throwing.
     */
    private fun ContentItem?.id() = this?.globalId()

    @Test
    fun playsACollectionFromTheChosenItem() {
        val service = connect()
        val items = listOf(smallTalk, presentPerfect, sleep)

        // Index 2 starts at the third item (Sleep), so the current id must be article:103 while
        // the playlist keeps all three.
        app.mediaServiceConnection.play(asItIs, 2, items)
        waitFor { service.playbackState.value == PlaybackState.PLAYING }

        assertEquals("article:103", app.mediaServiceConnection.currentContent.id())
        assertEquals(items.map { it.globalId() }, app.mediaServiceConnection.playlist!!.map { it.globalId() })
        assertTrue(app.mediaServiceConnection.currentUrl()!!.endsWith("articles/103/audio.mp3"))
        // The connection reports 2063 for the stored file, which is its decoded length rather than
        // the article's duration field of 2.
        assertEquals(2063L, app.mediaServiceConnection.duration)
    }

    @Test
    fun completionMovesToTheNextPlayableItemAndTheViewerGoesBack() {
        val service = connect()
        val items = listOf(smallTalk, presentPerfect, sleep)
        // Starting at 0, Small Talk completes after about 2 s; index 1 has no audio, so the queue
        // should jump straight to index 2.
        app.mediaServiceConnection.play(asItIs, 0, items)
        waitFor { service.playbackState.value == PlaybackState.PLAYING }

        // The item without audio is skipped.
        waitFor { app.mediaServiceConnection.currentIndex == 2 && service.playbackState.value == PlaybackState.PLAYING }
        assertEquals("article:103", app.mediaServiceConnection.currentContent.id())

        // Swiping back in the viewer plays the list from the previous page.
        app.mediaServiceConnection.play(asItIs, 0, items)
        waitFor { service.playbackState.value == PlaybackState.PLAYING }
        assertEquals("article:101", app.mediaServiceConnection.currentContent.id())
    }

    @Test
    fun repeatOneReplaysTheSameItem() {
        // Repeat mode is set before the service is created, and the states are recorded from the
        // start.
        app.appSettings.repeatMode = AppSettings.RepeatMode.ONE
        val service = connect()
        val states = mutableListOf<PlaybackState>()
        service.playbackState.observeForever { states += it }

        app.mediaServiceConnection.play(asItIs, 0, listOf(smallTalk, sleep))
        // A second PLAYING entry with no COMPLETING state in between means the same item restarted
        // instead of the queue moving on.
        waitFor { states.count { it == PlaybackState.PLAYING } >= 2 }

        assertTrue(PlaybackState.COMPLETING !in states)
        assertEquals(0, app.mediaServiceConnection.currentIndex)
        assertEquals("article:101", app.mediaServiceConnection.currentContent.id())
    }

    @Test
    fun queueAndPlayingItemSurviveAServiceRestart() {
        val service = connect()
        val items = listOf(smallTalk, sleep)
        // Stores the items in the service's repository so that a new service instance can rebuild
        // the queue.
        service.contentRepository.addContentItems(asItIs, items)
        app.mediaServiceConnection.play(asItIs, 1, items)
        waitFor { service.playbackState.value == PlaybackState.PLAYING }
        // Removed from the list before destroying, so tearDown does not destroy it a second time.
        services.removeAt(0).destroy()

        val restarted = connect()

        assertEquals(listOf("article:101", "article:103"), restarted.queue.map { it.globalId() })
        assertEquals(1, restarted.currentIndex)
        assertEquals(-104, restarted.currentCollection?.collectionId)
        // Restoring does not start playback.
        assertEquals(null, restarted.playbackState.value)
    }

    @Test
    fun notificationActionsDoWhatTheySay() {
        val service = connect()
        playSmallTalk(service)
        val manager = app.getSystemService(NotificationManager::class.java)
        // The media notification is looked up by id 1.
        fun notification() = shadowOf(manager).getNotification(1)

        val playing = notification()
        assertEquals(R.drawable.ic_baseline_pause_circle_24, playing.smallIcon.resId)
        // Playing shows rewind, pause and fast forward in that order; index 1 is play/pause.
        assertEquals(listOf(R.drawable.ic_notification_rewind_24, R.drawable.ic_notification_pause_24,
            R.drawable.ic_notification_fast_forward_24), playing.actions.map { it.getIcon().resId })
        // Tapping the notification targets HomeActivity with the CONTENT action and the playing
        // item as the "item" extra.
        val tap = shadowOf(playing.contentIntent).savedIntent
        assertEquals("vn.dalrarix.intent.action.CONTENT", tap.action)
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        assertEquals("article:101", (tap.getSerializableExtra("item") as ContentItem).globalId())

        playing.actions[1].actionIntent.send()
        waitFor { service.playbackState.value == PlaybackState.PAUSING }
        val paused = notification().actions[1]
        // After pausing, the middle action becomes ExoPlayer's play action with a play icon.
        assertEquals(PlayerNotificationManager.ACTION_PLAY, shadowOf(paused.actionIntent).savedIntent.action)
        assertEquals(R.drawable.ic_notification_play_24, paused.getIcon().resId)

        paused.actionIntent.send()
        // Position must pass 500 ms after resuming, so the rewind below has a visible effect; null
        // counts as 0 here and as Long.MAX_VALUE below, so neither wait passes on a missing
        // position.
        waitFor { (service.currentPosition ?: 0L) > 500 }
        notification().actions[0].actionIntent.send()
        waitFor { (service.currentPosition ?: Long.MAX_VALUE) < 500 }

        // Fast forward (10 s) passes the end of the 2 s item: the queue moves on.
        notification().actions[2].actionIntent.send()
        waitFor { app.mediaServiceConnection.currentIndex == 1 }
    }

    @Test
    fun miniPlayerOnHomeShowsThePlayingTitle() {
        // The caption shows the title of the item that playSmallTalk started.
        val home = playOnHome(connect())

        assertEquals("How to Make Small Talk", home.findViewById<TextView>(R.id.caption)!!.text.toString())
    }

    /** Small Talk, then Sleep, from the start; returns once the service plays. */
    private fun playSmallTalk(service: MediaService) {
        app.mediaServiceConnection.play(asItIs, 0, listOf(smallTalk, sleep))
        waitFor { service.playbackState.value == PlaybackState.PLAYING }
    }

    private fun playOnHome(service: MediaService): HomeActivity {
        playSmallTalk(service)
        // Started from the launcher intent, as a user would open it; the mini player must appear
        // within 5 s.
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        waitFor(5) { home.findViewById<View>(R.id.mini_player_container)!!.visibility == View.VISIBLE }
        return home
    }

    @Test
    fun theMiniPlayersBadgePausesAndResumes() {
        val service = connect()
        val badge = playOnHome(service).findViewById<View>(R.id.badge)!!

        // Each click of the badge toggles playback, so two clicks give a pause and then a resume.
        badge.performClick()
        waitFor { service.playbackState.value == PlaybackState.PAUSING }
        badge.performClick()
        waitFor { service.playbackState.value == PlaybackState.PLAYING }
    }

    @Test
    fun openingSearchFromHomePausesPlayback() {
        val service = connect()
        val home = playOnHome(service)

        // Selecting the search menu item pauses playback.
        shadowOf(home).clickMenuItem(R.id.menu_search)
        waitFor { service.playbackState.value == PlaybackState.PAUSING }
    }

    @Test
    fun theViewersPauseAndPlayReachThePlayer() {
        val service = connect()
        playSmallTalk(service)

        app.mediaServiceConnection.pause()
        waitFor { service.playbackState.value == PlaybackState.PAUSING }
        app.mediaServiceConnection.play()
        waitFor { service.playbackState.value == PlaybackState.PLAYING }
    }

    @Test
    fun detachingThePlayerViewLeavesPlaybackAsItIs() {
        val service = connect()
        playSmallTalk(service)
        // A real StyledPlayerView is attached, so detaching has something to clear.
        app.mediaServiceConnection.attachPlayerView(StyledPlayerView(app))

        app.mediaServiceConnection.detachPlayerView()
        assertNull(app.mediaServiceConnection.playerView)
        assertEquals(PlaybackState.PLAYING, service.playbackState.value)
    }
}
