/*
 * Shows a compact player bar for the media service connection, with the current item's title,
 * collection description, duration and cover, a play/pause badge and a progress bar. The
 * connection's live playback state drives applyPlaybackState, which swaps the badge icon, shows a
 * spinner while preparing, starts a 100 ms progress timer when playing, and advances the playlist
 * on completion. Taps on the badge, close icon and root go to togglePlayback, closePlayer and the
 * host listener. The binding exists only between onCreateView and onDestroyView, and the timer is
 * cancelled in onStop and closePlayer.
 */
package vn.dalrarix.VOALearningEnglish.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import app.di.AppSettings
import app.images.WebResourceController
import app.media.ContentItem
import app.util.TextUtil
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import media.player.PlaybackState
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import viewbinding.ProgressIndicatorBinding
import vn.dalrarix.VOALearningEnglish.R
import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection

@AndroidEntryPoint
class MiniPlayerFragment : BaseFragment() {

  /**
   * Callbacks to the host: onExpanded when the bar's root is tapped, onClosed after closePlayer
   * has stopped playback.
   */
  interface MiniPlayerListener {
    fun onExpanded()

    fun onClosed()
  }

  @Inject
  lateinit var mediaServiceConnection: MediaServiceConnection

  @Inject
  lateinit var webResourceController: WebResourceController

  @Inject
  lateinit var appSettings: AppSettings

  var listener: MiniPlayerListener? = null

  private var _binding: ProgressIndicatorBinding? = null
  /**
   * Throws if read before onCreateView or after onDestroyView, when _binding is null;
   * updateProgress guards against this with its lifecycle check.
   */
  val binding: ProgressIndicatorBinding
    get() = _binding!!
  /**
   * Holds at most one running timer, because startProgressTimer cancels the previous one before
   * creating another.
   */
  private var progressTimer: Timer? = null

  /**
   * Falls back to NONE while the live data holds no value yet, so callers always get a state.
   */
  private val playbackState: PlaybackState
    get() = mediaServiceConnection.liveData.value
      ?: PlaybackState.NONE

  /**
   * Called on the UI thread every 100 ms while the timer runs; it scales the bar by setting max to
   * the duration and progress to the position, so a duration of 200000 and a position of 50000
   * fill a quarter of it. It skips the update when the fragment is not resumed, and when either
   * value is still null.
   */
  private fun updateProgress() {
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
      return
    }
    val duration = mediaServiceConnection.duration ?: return
    val position = mediaServiceConnection.position ?: return
    binding.progressBar.max = duration.toInt()
    binding.progressBar.progress = position.toInt()
  }

  /**
   * Badge tap handler that restarts the current item from NONE or FAILED, ignores taps while
   * preparing, and otherwise flips between pause and play. It does nothing without current
   * content, or from NONE or FAILED without a current index.
   */
  private fun togglePlayback() {
    if (mediaServiceConnection.currentContent == null) {
      return
    }
    when (playbackState) {
      PlaybackState.NONE, PlaybackState.FAILED -> mediaServiceConnection.playItemAt(mediaServiceConnection.currentIndex ?: return)
      PlaybackState.PREPARING -> {}
      PlaybackState.PLAYING -> mediaServiceConnection.pause()
      PlaybackState.PAUSING -> mediaServiceConnection.play()
      else -> {}
    }
  }

  /**
   * Every state except PREPARING ends with the badge shown and the spinner hidden, which undoes
   * the swap made while preparing.
   */
  private fun applyPlaybackState(playbackState: PlaybackState) {
    when (playbackState) {
      PlaybackState.NONE, PlaybackState.FAILED -> {
        binding.badge.setImageResource(R.drawable.ic_player)
      }
      PlaybackState.PREPARING -> {
        binding.badge.visibility = View.INVISIBLE
        binding.spinner.visibility = View.VISIBLE
      }
      PlaybackState.PLAYING -> {
        binding.badge.setImageResource(R.drawable.ic_pause)
        // Runs on each PLAYING update; the old timer is cancelled first, so timers do not stack.
        startProgressTimer()
      }
      PlaybackState.PAUSING -> {
        binding.badge.setImageResource(R.drawable.ic_player)
      }
      PlaybackState.COMPLETING, PlaybackState.SKIPPING_TO_NEXT -> {
        skipToNextIfNeeded()
      }
      else -> {}
    }
    if (playbackState != PlaybackState.PREPARING) {
      binding.badge.visibility = View.VISIBLE
      binding.spinner.visibility = View.INVISIBLE
    }
  }

  /**
   * Moves to the next item, or from the last item back to index 0 only in PLAYLIST mode; in any
   * other mode nothing is played after the last item. For a 5-item playlist at index 4 in PLAYLIST
   * mode, item 0 plays. The bar is then rebound to whatever content is current.
   */
  private fun skipToNextIfNeeded() {
    // Media is not loaded yet.
    var currentIndex = mediaServiceConnection.currentIndex ?: return
    val playlist = mediaServiceConnection.playlist ?: return
    if (currentIndex < playlist.size - 1) {
      // Not last item, so just move to next one...
      mediaServiceConnection.playItemAt(++currentIndex)
    } else if (appSettings.playbackMode == AppSettings.PlaybackMode.PLAYLIST) {
      // Last item in playlist mode, so go back to the first one.
      mediaServiceConnection.playItemAt(0)
    }
    mediaServiceConnection.currentContent?.let {
      bindEpisode(it)
    }
  }

  private fun startProgressTimer() {
    progressTimer?.cancel()
    progressTimer = Timer("MiniPlayerMediaTimer")
    // When timer is running, create weak reference for fragment to avoid memory leaks.
    val reference = WeakReference(this)
    // Starts with no delay and repeats every 100 ms on the timer's own thread, so the UI work is
    // posted from there.
    progressTimer?.schedule(ProgressTimerTask(reference), 0L, 100L)
  }

  /**
   * Nested class without an outer reference, so the task holds the fragment only weakly; once the
   * fragment is collected, each run returns at once.
   */
  private class ProgressTimerTask(
    private val reference: WeakReference<MiniPlayerFragment>
  ) : TimerTask() {

    override fun run() {
      val fragment = reference.get() ?: return
      // Run UI only when fragment is not destroyed.
      fragment.activity?.runOnUiThread {
        // Reads the reference again, because the fragment may be gone by the time the posted block
        // runs.
        reference.get()?.updateProgress()
      }
    }
  }

  /**
   * Fills the title, the current collection's description and the formatted duration, then asks
   * webResourceController to load the cover into coverImage, passing ic_headphones with it.
   */
  fun bindEpisode(episode: ContentItem) {
    binding.caption.text = episode.title
    binding.subtitle.text = mediaServiceConnection.currentCollection?.mediaDescription
    binding.title.text = TextUtil.formatDuration(episode.duration.toLong())
    webResourceController.loadImage(
      episode.cover, episode.globalId(), R.drawable.ic_headphones, binding.coverImage
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = ProgressIndicatorBinding.inflate(inflater, container, false)
    binding.icon.setOnClickListener { closePlayer() }
    binding.badge.setOnClickListener { togglePlayback() }
    binding.root.setOnClickListener { listener?.onExpanded() }
    // Observes with the view lifecycle, so updates stop once the view is destroyed and the binding
    // is null.
    mediaServiceConnection.liveData.observe(viewLifecycleOwner) {
      applyPlaybackState(it!!)
    }
    return binding.root
  }

  /**
   * Clears the click listeners and the host listener before dropping the binding, so no callback
   * reaches a detached host.
   */
  override fun onDestroyView() {
    binding.icon.setOnClickListener(null)
    binding.badge.setOnClickListener(null)
    binding.root.setOnClickListener(null)
    _binding = null
    listener = null
    super.onDestroyView()
  }

  override fun onStop() {
    super.onStop()
    // Stops progress updates while not visible; a new timer starts only when applyPlaybackState
    // sees PLAYING again.
    progressTimer?.cancel()
    progressTimer = null
  }

  fun closePlayer() {
    mediaServiceConnection.reset()
    mediaServiceConnection.stop()
    progressTimer?.cancel()
    listener?.onClosed()
  }

  /**
   * Called by the host with the bar's container. It shows the container and syncs text and
   * controls with the current item and state, or hides it with GONE when nothing is loaded.
   */
  fun updateVisibility(containerView: View) {
    val content = mediaServiceConnection.currentContent
    if (content != null) {
      containerView.visibility = View.VISIBLE
      bindEpisode(content)
      applyPlaybackState(playbackState)
    } else {
      containerView.visibility = View.GONE
    }
  }
}
