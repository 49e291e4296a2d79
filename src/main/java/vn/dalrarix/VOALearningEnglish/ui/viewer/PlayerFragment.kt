/*
 * Shows a player layout in a fragment and exposes its player view and progress bar, a stored
 * position and a click listener that taps on the root are forwarded to. The binding exists only
 * between onCreateView and onDestroyView, so both view accessors return null outside that window.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.google.android.exoplayer2.ui.StyledPlayerView
import base.BaseFragment
import viewbinding.PlayerBinding

class PlayerFragment : BaseFragment() {
  private var binding: PlayerBinding? = null

  private var clickListener: View.OnClickListener? = null
  private var position: Int = 0

  val playerView: StyledPlayerView? get() = binding?.playerView
  val progressBar: ProgressBar? get() = binding?.progressBar

  fun getPosition(): Int {
    return this.position
  }

  fun setClickListener(listener: View.OnClickListener?) {
    this.clickListener = listener
  }

  fun setPosition(position: Int) {
    this.position = position
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    save: Bundle?,
  ): View {
    binding = PlayerBinding.inflate(inflater, container, false)
    // The lambda reads clickListener at tap time, so a listener set after the view exists still
    // takes effect.
    binding?.root?.setOnClickListener { v -> clickListener?.onClick(v) }
    return binding!!.root
  }

  override fun onDestroyView() {
    binding?.root?.setOnClickListener(null)
    binding?.playerView?.setPlayer(null)
    binding = null
    super.onDestroyView()
  }

  companion object {
    fun create(): PlayerFragment {
      return PlayerFragment()
    }
  }
}
