/*
 * Drives the video viewer under Robolectric with a paused main looper. A real MediaPlayer prepared
 * through ShadowMediaPlayer is handed to the shadowed video view, so the test fires its prepared,
 * error and completion callbacks by hand. Two tests share playInOfflineCollection, which stores
 * two videos in the offline collection and opens the viewer on the first. The third test opens a
 * single video that has no collection. The main looper only runs when waitUntil or an explicit
 * idle advances it, so each delayed step of the activity is reached by polling.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.Manifest
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.analytics.Referrer
import app.collection.CollectionService
import app.links.MediaCollection
import app.media.ContentItem
import extensions.BadgeDrawable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import vn.dalrarix.VOALearningEnglish.AppComponent_HiltComponents_SingletonC
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Video
import vn.dalrarix.VOALearningEnglish.ui.viewer.ContentsViewerActivity

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class VideoViewerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Polls for up to 10 s of wall time. Each round advances the paused main looper's clock by 100
     * ms, then sleeps 50 ms of real time so that other threads get to run. The final assert fails
     * the test if the condition never held.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    /**
     * Every video has the same local URL and a like count of 9, so one like must show a badge of
     * 10.
     */
    private fun video(id: Int) = Video().apply {
        videoId = id
        title = "Video $id"
        duration = 30
        videoUrl = "http://127.0.0.1:1337/media/video.mp4"
        likeCount = 9
    }

    /**
     * Filled by playInOfflineCollection and read afterwards to check which item the viewer opens
     * next.
     */
    private lateinit var items: List<ContentItem>

    /** The viewer on the first of two offline videos, its player prepared and playing. */
    private fun playInOfflineCollection(): Pair<VideoViewerActivity, MediaPlayer> {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // Every data source reports a length of 30 000 ms and a preparation delay of 0, so
        // prepare() below returns at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        // The collection service is taken from the app's generated singleton graph, so the test
        // fills the service the app itself provides rather than a separate copy.
        val graph = app.generatedComponent() as AppComponent_HiltComponents_SingletonC.AppComponent_HiltComponents_SingletonCImpl
        val collectionService = graph.collectionServiceProvider.get() as CollectionService
        collectionService.addContentItems(MediaCollection.OFFLINE, listOf(video(201), video(202)))
        items = collectionService.itemsOf(MediaCollection.OFFLINE)
        // Both adds must be kept, because the second video is the one that completion is expected
        // to open.
        assertEquals(2, items.size)

        val intent = Intent(app, VideoViewerActivity::class.java)
            .putExtra("video", items[0] as Video)
            .putExtra("referrer", Referrer("test", null))
            .putExtra("collectionInfo", MediaCollection.OFFLINE)
            .putExtra("collectionPos", 0)
        // setup() runs the activity through create, start, resume and visible, so its options menu
        // and related list exist before the asserts.
        val activity = Robolectric.buildActivity(VideoViewerActivity::class.java, intent).setup().get()
        // The related items are the collection's.
        assertEquals(2, activity.bottomRecyclerView.adapter!!.itemCount)
        // The viewer sets its URI later, not during setup, so the MediaPlayer below can only be
        // given the same source once this wait has passed.
        waitUntil { shadowOf(activity.videoView).videoURIString != null }

        // The shadowed video view does not create a player of its own, so one is built from its
        // URI and passed to the prepared listener by hand.
        val mediaPlayer = MediaPlayer().apply {
            setDataSource(shadowOf(activity.videoView).videoURIString)
            prepare()
        }
        shadowOf(activity.videoView).onPreparedListener.onPrepared(mediaPlayer)
        return activity to mediaPlayer
    }

    @Test
    fun playsTheVideoHidesItsControlsAndOpensTheNextOnCompletion() {
        val (activity, mediaPlayer) = playInOfflineCollection()
        assertTrue(activity.videoView.isPlaying)
        assertTrue(activity.playerPlayPause.isEnabled)

        // One like raises the badge by one.
        val like = shadowOf(activity).optionsMenu.findItem(R.id.likeMenuItem)
        activity.onOptionsItemSelected(like)
        // The badge is the second layer of the like icon, so 9 likes plus this one reads "10".
        assertEquals("10", ((like.icon as LayerDrawable).getDrawable(1) as BadgeDrawable).text)

        // After 5 s without a touch the controls hide (fullscreen).
        val screenMode = BaseViewerActivity::class.java.getDeclaredField("screenMode").apply { isAccessible = true }
        // No touch happens, so the hide timer fires once waitUntil has advanced the looper's clock
        // past 5 s.
        waitUntil { screenMode.get(activity) == BaseViewerActivity.ScreenMode.FULLSCREEN }

        // At the end the next item of the collection opens.
        shadowOf(activity.videoView).onCompletionListener.onCompletion(mediaPlayer)
        waitUntil { activity.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ContentsViewerActivity::class.java.name, next.component!!.className)
        // The items are compared by globalId rather than by identity, because the "item" extra is
        // a deserialized copy.
        assertEquals(items[1].globalId(), (next.getSerializableExtra("item") as ContentItem).globalId())
    }

    @Test
    fun theNextItemOpensOnTheMainThread() {
        val (activity, mediaPlayer) = playInOfflineCollection()
        // Completion schedules the hand-off to the next item. It cannot take effect until the
        // paused main looper is advanced.
        shadowOf(activity.videoView).onCompletionListener.onCompletion(mediaPlayer)
        // Past the 1 s pause, the next item still waits for the main thread.
        Thread.sleep(1500)
        // The looper has not been advanced since completion, so the posted hand-off has not run
        // yet, and real time alone does not finish the activity.
        assertFalse(activity.isFinishing)
        waitUntil { activity.isFinishing }
    }

    @Test
    fun aVideoThatFailsAfterPreparingIsFetchedAgainByThePlayButton() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        // This viewer has no collectionInfo or collectionPos extras, so it is not part of any
        // collection.
        val intent = Intent(app, VideoViewerActivity::class.java)
            .putExtra("video", video(201))
            .putExtra("referrer", Referrer("test", null))
        val activity = Robolectric.buildActivity(VideoViewerActivity::class.java, intent).setup().get()
        val mediaPlayer = MediaPlayer().apply {
            setDataSource("http://127.0.0.1:1337/media/video.mp4")
            prepare()
        }
        shadowOf(activity.videoView).onPreparedListener.onPrepared(mediaPlayer)

        // An unknown error after preparing leaves the video unplayable. The click that follows has
        // to start loading it again, and the visible progress bar shows that it does.
        shadowOf(activity.videoView).onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        activity.videoPlayButton.performClick()
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
    }
}
