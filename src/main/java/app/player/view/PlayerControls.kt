/*
 * Extension functions that drive a player control bar: resetting it for new media, showing
 * progress and speed, and switching button states from a PlaybackState. resetControls sets
 * slider.max, and applyPlaybackState later reads that max to decide whether play stays enabled in
 * NONE or FAILED. Positions arrive in milliseconds, and the text shows whole seconds.
 */
package app.player.view

import android.view.View
import app.util.TextUtil
import media.player.PlaybackState
import java.text.DecimalFormat
import viewbinding.PlayerControlsBinding
import vn.dalrarix.VOALearningEnglish.R

fun PlayerControlsBinding.clearListeners() {
    playPauseButton.setOnClickListener(null)
    replay5Button.setOnClickListener(null)
    forward10Button.setOnClickListener(null)
    icon.setOnClickListener(null)
    time.setOnClickListener(null)
    slider.setOnSeekBarChangeListener(null)
}

/**
 * Disabled views are drawn at 38% opacity instead of being hidden, so the layout does not shift.
 */
fun View.setEnabledWithAlpha(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.38f
}

fun PlayerControlsBinding.setSpeedLabel(speed: Float) {
    // "#.##" gives at most two decimals with no trailing zeros, e.g. 1.0 shows "1x" and 1.25 shows
    // "1.25x".
    time.text = "${DecimalFormat("#.##").format(speed)}x"
}

/**
 * The slider holds raw milliseconds, while the text divides by 1000, e.g. 65400 becomes 65
 * seconds; a null total leaves max and label unchanged.
 */
fun PlayerControlsBinding.updateProgress(position: Long, total: Long? = null) {
    slider.progress = position.toInt()
    duration.text = TextUtil.formatDuration(position / 1000)

    total?.let {
        slider.max = it.toInt()
        label.text = TextUtil.formatDuration(it / 1000)
    }
}

fun PlayerControlsBinding.resetControls(max: Int, speed: Float) {
    // Play is enabled only when the media has a positive length.
    playPauseButton.setEnabledWithAlpha(max > 0)
    slider.setEnabledWithAlpha(false)
    slider.max = max
    slider.progress = 0
    replay5Button.setEnabledWithAlpha(false)
    forward10Button.setEnabledWithAlpha(false)

    duration.text = "0:00"
    label.text = TextUtil.formatDuration(max / 1000L)
    setSpeedLabel(speed)
}

fun PlayerControlsBinding.applyPlaybackState(state: PlaybackState) {
    when (state) {
        PlaybackState.NONE, PlaybackState.FAILED -> {
            // Reads the max set earlier by resetControls or updateProgress.
            playPauseButton.setEnabledWithAlpha(slider.max > 0)
            playPauseButton.setImageResource(R.drawable.ic_play_24dp)
            slider.setEnabledWithAlpha(false)
            replay5Button.setEnabledWithAlpha(false)
            forward10Button.setEnabledWithAlpha(false)
        }

        PlaybackState.PREPARING -> {
            playPauseButton.visibility = View.INVISIBLE
            loading.visibility = View.VISIBLE
        }

        PlaybackState.PLAYING -> {
            playPauseButton.setEnabledWithAlpha(true)
            playPauseButton.setImageResource(R.drawable.ic_pause_24dp)
            slider.setEnabledWithAlpha(true)
            replay5Button.setEnabledWithAlpha(true)
            forward10Button.setEnabledWithAlpha(true)
        }

        PlaybackState.PAUSING -> {
            playPauseButton.setEnabledWithAlpha(true)
            playPauseButton.setImageResource(R.drawable.ic_play_24dp)
            slider.setEnabledWithAlpha(true)
            replay5Button.setEnabledWithAlpha(true)
            forward10Button.setEnabledWithAlpha(true)
        }

        else -> Unit
    }

    // Every state except PREPARING, including any the when ignores, restores the play button and
    // hides the spinner.
    if (state != PlaybackState.PREPARING) {
        playPauseButton.visibility = View.VISIBLE
        loading.visibility = View.INVISIBLE
    }
}
