package vn.dalrarix.VOALearningEnglish.services.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationCompat

import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.data.models.Article
import vn.dalrarix.VOALearningEnglish.services.AudioButtonReceiver

/**
 * The "Now Playing" notification of AudioPlayerService: the article's title, previous, play or
 * pause, next and close actions, each a broadcast to AudioButtonReceiver; a tap on it opens the
 * article (CONTENT) and dismissing it stops playback (CANCEL).
 */
class AudioNotificationBuilder(private val context: Context) {

    fun build(
        article: Article,
        isPlaying: Boolean,
        hasPrevious: Boolean,
        hasNext: Boolean,
        mediaSession: MediaSessionCompat?
    ): Notification {
        val builder = NotificationCompat.Builder(context, "vn.dalrarix.VOALearningEnglish.NOW_PLAYING")
            .setSmallIcon(if (isPlaying) R.drawable.ic_baseline_pause_circle_24 else R.drawable.ic_baseline_play_circle_24)
            .setContentTitle(article.title ?: "")
            .setContentText("VOA Learning English")
            .setColorized(true)
            .setColor(Color.parseColor("#2196F3"))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .setContentIntent(action("vn.dalrarix.intent.action.CONTENT"))
            .setDeleteIntent(action("vn.dalrarix.intent.action.CANCEL"))

        // Previous and next are shown only when the playlist has such an item.
        val compactActions = mutableListOf<Int>()
        if (hasPrevious) {
            builder.addAction(R.drawable.ic_notification_skip_previous_24, "Previous", action("vn.dalrarix.intent.action.PLAY_PREV"))
            compactActions.add(compactActions.size)
        }
        builder.addAction(
            if (isPlaying) R.drawable.ic_notification_pause_24 else R.drawable.ic_notification_play_24,
            if (isPlaying) "Pause" else "Play",
            action("vn.dalrarix.intent.action.PLAY_PAUSE")
        )
        compactActions.add(compactActions.size)
        if (hasNext) {
            builder.addAction(R.drawable.ic_notification_skip_next_24, "Next", action("vn.dalrarix.intent.action.PLAY_NEXT"))
            compactActions.add(compactActions.size)
        }
        builder.addAction(R.drawable.ic_notification_close_24, "Close", action("vn.dalrarix.intent.action.CANCEL"))

        val style = androidx.media.app.NotificationCompat.MediaStyle()
            .setShowActionsInCompactView(*compactActions.toIntArray())
        if (mediaSession != null) style.setMediaSession(mediaSession.sessionToken)
        builder.setStyle(style)
        return builder.build()
    }

    private fun action(action: String): PendingIntent {
        val intent = Intent(context, AudioButtonReceiver::class.java).setAction(action)
        // Android 12 and later require an explicit mutability flag on PendingIntents.
        return PendingIntent.getBroadcast(
            context, action.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
