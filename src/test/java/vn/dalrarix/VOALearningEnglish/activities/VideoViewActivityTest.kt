/*
 * Drives VideoViewActivity and its VideoViewFragment with the looper paused, so the test decides
 * when main-thread work runs. Each test opens the activity on video 201, then calls the shadow
 * VideoView's prepared, error or completion listeners by hand with a shadow MediaPlayer, because
 * nothing really plays. waitFor sleeps and idles the main looper until a download, a collection
 * write or the related list lands, and fails after 10 s. The controller is kept so that a test can
 * take the activity down through its lifecycle.
 */
package vn.dalrarix.VOALearningEnglish.activities

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import vn.dalrarix.VOALearningEnglish.MainApplication
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Video
import vn.dalrarix.VOALearningEnglish.fragments.VideoViewFragment
import vn.dalrarix.VOALearningEnglish.model.CollectionItems

/** The older video viewer, opened by its explicit intent on the seed's video 201. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class VideoViewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Matches the seed's video 201 with its 2 s duration; the cover and video URLs point at the
     * local test server.
     */
    private val breakTheIce = Video().apply {
        videoId = 201
        title = "English in a Minute: Break the Ice"
        subtitle = "Starting a conversation"
        cover = "http://127.0.0.1:1337/media/cover.png"
        duration = 2
        likeCount = 9
        publishedTime = "2025-05-03T10:00:00"
        videoUrl = "http://127.0.0.1:1337/media/video.mp4"
    }

    private lateinit var controller: ActivityController<VideoViewActivity>

    /**
     * single fails unless exactly one VideoViewFragment is attached after setup.
     */
    private fun open(): Pair<VideoViewActivity, VideoViewFragment> {
        val intent = Intent(app, VideoViewActivity::class.java).putExtra("video", breakTheIce)
        controller = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup()
        val activity = controller.get()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<VideoViewFragment>().single()
    }

    /** A player of the seed's 2 s video, as the VideoView hands it to its listeners. */
    private fun preparedPlayer() = MediaPlayer().apply {
        // Reports a 2000 ms duration with no preparation delay, matching the video's 2 s; the
        // provider is set before setDataSource because the shadow player reads it there.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        setDataSource(breakTheIce.videoUrl)
        prepare()
    }

    /**
     * Unlike the other waits, check throws an IllegalStateException naming what was awaited, and
     * each sleep comes before the idle.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun playsTheDownloadedFileTakesAudioFocusHidesTheControlsAndRecordsHistory() {
        val (activity, fragment) = open()
        val videoView = shadowOf(fragment.videoView)
        // The VideoView gets a URI only after the file has been downloaded.
        waitFor("the download") { videoView.videoURIString != null }
        // Not stored as the video's offline copy: fetched into the cache, then played from there
        assertTrue(videoView.videoURIString.endsWith("/videos/201-video.mp4"))
        assertTrue(File(videoView.videoURIString).length() > 0)
        // Nothing is written to the path the video's offline copy would use.
        assertFalse(File(breakTheIce.getVideoFilePath(app)).exists())

        // Fires the prepared callback the VideoView would fire; after it, audio focus is requested
        // for a full gain and the play button is enabled.
        videoView.onPreparedListener.onPrepared(preparedPlayer())
        val focus = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint)
        assertTrue(activity.mPlayerPlayPause.isEnabled)
        // controlsState starts at 0 and becomes 1 once the controls have hidden.
        assertEquals(0, activity.controlsState)
        // Playing records the video in collection -4, the history.
        waitFor("history -4") { CollectionItems.isInCollection(breakTheIce, -4) }

        // No tap for 5 s while playing: the controls go
        Thread.sleep(5200)
        waitFor("the controls to hide") { activity.controlsState == 1 }
    }

    @Test
    fun aFailedVideoOffersRetryAndTheEndShowsTheRelatedVideos() {
        val (activity, fragment) = open()
        val videoView = shadowOf(fragment.videoView)
        waitFor("the download") { videoView.videoURIString != null }

        // An error before the video is prepared brings up the play button as a retry.
        videoView.onErrorListener.onError(preparedPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertEquals(View.VISIBLE, fragment.playButton.visibility)
        fragment.playButton.performClick()
        // The retry hides the button and shows the progress bar while the video loads again.
        assertEquals(View.GONE, fragment.playButton.visibility)
        assertEquals(View.VISIBLE, activity.mProgressBar.visibility)

        videoView.onPreparedListener.onPrepared(preparedPlayer())
        // At the end the related videos (the seed's 203, same program) show, once the server's list is in
        waitFor("the related videos") {
            // Completion fires on every pass because the related list may still be loading when it
            // first arrives; the bottom list shows only once both have happened.
            videoView.onCompletionListener.onCompletion(preparedPlayer())
            activity.mBottomRecyclerView.visibility == View.VISIBLE
        }
        assertEquals(1, activity.adapter.itemCount)

        // The like menu item adds the video to collection -2.
        activity.onOptionsItemSelected(activity.mToolbar.menu.findItem(R.id.menu_like))
        waitFor("the like") { CollectionItems.isInCollection(breakTheIce, -2) }
    }

    @Test
    fun aVideoThatFailsAfterPreparingIsReloadedByThePlayButton() {
        val (activity, fragment) = open()
        val videoView = shadowOf(fragment.videoView)
        videoView.onPreparedListener.onPrepared(preparedPlayer())

        // Even after a successful prepare, an error followed by a tap on the play button shows the
        // progress bar again.
        videoView.onErrorListener.onError(preparedPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        fragment.playButton.performClick()
        assertEquals(View.VISIBLE, activity.mProgressBar.visibility)
    }

    @Test
    fun leavingThePlayerGivesTheAudioFocusBack() {
        val (activity, fragment) = open()
        shadowOf(fragment.videoView).onPreparedListener.onPrepared(preparedPlayer())

        // Finishing, then pausing, stopping and destroying, makes the activity give up the audio
        // focus it took with itself as the listener.
        activity.finish()
        controller.pause().stop().destroy()
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertEquals(activity, shadowOf(audioManager).lastAbandonedAudioFocusListener)
    }
}
