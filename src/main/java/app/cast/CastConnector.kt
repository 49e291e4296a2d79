package app.cast

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import app.media.ContentItem
import app.media.resolveCoverUrl
import app.util.NetworkUtils
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.utils.DiskCacheUtils
import media.player.LocalFileServer
import vn.dalrarix.sdk.ui.activities.INNLExpandedControllerActivity

/**
 * Connects playback to a Cast device: tracks the cast session, serves local files and covers
 * through a local server and forwards cast events to [listener].
 */
class CastConnector(context: Context, private var listener: CastListener?) : RemoteMediaClient.ProgressListener {
    /**
     * Taken from the shared CastContext in init. When that context cannot be obtained this stays
     * null, and every cast operation quietly does nothing.
     */
    private var sessionManager: SessionManager? = null
    private var introOverlay: IntroductoryOverlay? = null
    /**
     * Created by buildMediaInfo and replaced when the Wi-Fi address changes. Until it exists,
     * resolveImageUrl returns null for covers that need local serving.
     */
    private var server: LocalFileServer? = null

    fun notifyCastStateChanged(state: Int) {
        listener?.onCastStateChanged(state)
    }

    fun clearOverlay() {
        introOverlay = null
    }

    /**
     * The server is refreshed before resolveImageUrl runs, so local cover paths resolve against
     * the server for the current Wi-Fi address.
     */
    private fun buildMediaInfo(context: Context, contentItem: ContentItem, url: String): MediaInfo {
        // Initialize local server for casting files
        if (server?.hostname != NetworkUtils.getWifiIpAddress(context)) {
            server?.stop()
            server = LocalFileServer(NetworkUtils.getWifiIpAddress(context), 0)
            server?.start()
        }

        val metaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metaData.putString(MediaMetadata.KEY_TITLE, contentItem.title ?: "")
        val imageUrl = resolveImageUrl(context, contentItem)
        if (imageUrl != null) {
            metaData.addImage(WebImage(Uri.parse(imageUrl)))
        }

        val resolvedUrl = if (url.startsWith("file://")) {
            server!!.resolveUrl(url.substring("file://".length))
        } else {
            url
        }

        return MediaInfo.Builder(resolvedUrl)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/mp4")
            .setMetadata(metaData)
            .setStreamDuration((contentItem.duration * 1000L))
            .build()
    }


    fun release(context: Context) {
        introOverlay?.remove()
        introOverlay = null

        server?.stop()
        server = null

        sessionManager?.removeSessionManagerListener(sessionListener, CastSession::class.java)

        getSharedCastContext(context)?.removeCastStateListener(castStateListener)

        // This runs before endCurrentSession, while the session's remote client can still be
        // reached through currentCastSession.
        sessionManager?.currentCastSession?.remoteMediaClient?.removeProgressListener(this)

        sessionManager?.endCurrentSession(true)
        sessionManager = null
        listener = null
    }

    /**
     * Returns the shared CastContext, or null if it cannot be obtained.
     */
    companion object {
        /**
         * Any exception from getSharedInstance becomes null, so callers must handle the case where
         * Cast is unavailable.
         */
        fun getSharedCastContext(context: Context): CastContext? {
            return try {
                CastContext.getSharedInstance(context.applicationContext)
            } catch (e: Exception) {
                null
            }
        }
    }

    private val castStateListener = CastStateListener { state: Int ->
        notifyCastStateChanged(state)
    }

    /**
     * Started and resumed sessions report onCastSessionResumed. Ended sessions and failed starts
     * or resumes report onCastSessionChanged. The in-between states report nothing.
     */
    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionEnded(
            castSession: CastSession,
            error: Int
        ) {
            listener?.onCastSessionChanged()
        }

        override fun onSessionEnding(
            castSession: CastSession
        ) {
        }

        override fun onSessionResumeFailed(
            castSession: CastSession,
            error: Int
        ) {
            listener?.onCastSessionChanged()
        }

        override fun onSessionResumed(
            castSession: CastSession,
            wasSuspended: Boolean
        ) {
            listener?.onCastSessionResumed()
        }

        override fun onSessionResuming(
            castSession: CastSession,
            sessionId: String
        ) {
        }

        override fun onSessionStartFailed(
            castSession: CastSession,
            error: Int
        ) {
            listener?.onCastSessionChanged()
        }

        override fun onSessionStarted(
            castSession: CastSession,
            sessionId: String
        ) {
            listener?.onCastSessionResumed()
        }

        override fun onSessionStarting(
            castSession: CastSession
        ) {
        }

        override fun onSessionSuspended(
            castSession: CastSession,
            reason: Int
        ) {
        }

    }

    /**
     * Kotlin runs initializers in the order they appear, so this block must stay below
     * castStateListener and sessionListener. Otherwise it would register them while they are still
     * null.
     */
    init {
        val castContext = getSharedCastContext(context)
        sessionManager = castContext?.sessionManager
        sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)
        getSharedCastContext(context)?.addCastStateListener(castStateListener)
    }

    fun endSession(isSessionEnd: Boolean) {
        sessionManager?.endCurrentSession(isSessionEnd)
    }

    /**
     * Looks for a cover in this order. A file in the image loader's disk cache is served through
     * the local server. Next comes resolveCoverUrl: an absolute path is served locally, and
     * anything else, such as a remote URL, is returned unchanged.
     */
    fun resolveImageUrl(context: Context, contentItem: ContentItem): String? {
        val file = contentItem.cover?.let { DiskCacheUtils.findInCache(it, ImageLoader.getInstance().diskCache) }
        if (file != null) {
            return server?.resolveUrl(file.absolutePath)
        }
        val res = contentItem.resolveCoverUrl(context)
        if (res != null && res.startsWith("/")) {
            return server?.resolveUrl(res)
        }
        return res
    }

    fun castMedia(
        activity: Activity,
        contentItem: ContentItem,
        url: String,
        currentPosition: Long
    ) {

        // Without a current session or remote client, nothing is loaded and no controller is
        // opened.
        val currentSession = sessionManager?.currentCastSession ?: return
        val remoteMediaClient = currentSession.remoteMediaClient ?: return
        val mediaInfo = buildMediaInfo(activity,contentItem, url)
        val loadRequestData = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setAutoplay(true)
            .setCurrentTime(currentPosition)
            .build()

        remoteMediaClient.load(loadRequestData)
        activity.startActivity(Intent(activity, INNLExpandedControllerActivity::class.java))
        // Progress callbacks arrive about every 200 ms and feed onProgressUpdated below.
        remoteMediaClient.addProgressListener(
            this,
            200
        )
    }

    fun showIntroOverlay(activity: Activity, mediaRouteMenuItem: MenuItem) {
        // Any overlay already shown is removed first. setSingleTime limits the overlay to one
        // display, and dismissing it clears the reference.
        introOverlay?.remove()
        introOverlay = IntroductoryOverlay.Builder(activity, mediaRouteMenuItem)
            .setTitleText("Introducing Cast")
            .setSingleTime()
            .setOnOverlayDismissedListener(IntroductoryOverlay.OnOverlayDismissedListener {
                clearOverlay()
            })
            .build()
        introOverlay?.show()
    }

    override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
        // Within the last 500 ms, playback is rewound to 0 and paused instead of the progress
        // being forwarded. For example, with 60000 ms duration and 59600 ms progress, the gap of
        // 400 triggers the seek, so the listener never sees that final stretch.
        if ((durationMs - progressMs) < 500) {
            sessionManager?.currentCastSession?.remoteMediaClient?.seek(
                MediaSeekOptions.Builder()
                    .setPosition(0)
                    .setResumeState(MediaSeekOptions.RESUME_STATE_PAUSE)
                    .build()
            )
        } else {
            listener?.onProgressUpdated(progressMs, durationMs)
        }
    }

}
