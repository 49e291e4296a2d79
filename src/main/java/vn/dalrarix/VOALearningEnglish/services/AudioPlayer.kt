package vn.dalrarix.VOALearningEnglish.services

import android.content.Context
import android.media.MediaPlayer

/**
 * The audio player of AudioPlayerService: Android's MediaPlayer (speed through PlaybackParams)
 * that also tells whether it has finished preparing.
 */
class AudioPlayer(context: Context) : MediaPlayer() {
    var isPrepared = false
        private set

    override fun setOnPreparedListener(listener: OnPreparedListener?) {
        super.setOnPreparedListener { mediaPlayer ->
            isPrepared = true
            listener?.onPrepared(mediaPlayer)
        }
    }
}
