/*
 * Drags a view up or down with the finger and either dismisses it or snaps it back. ACTION_DOWN
 * records where the finger started, and each ACTION_MOVE shifts the touched view by the finger's
 * travel and reports that distance to the scroll listener. On release the view's current offset is
 * checked: a long enough drag animates the view off-screen and then calls the dismiss listener,
 * while anything shorter animates it back to zero.
 */
package gestures

import android.view.MotionEvent
import android.view.View

/**
 * Drags the touched view vertically and dismisses once it is let go more than a quarter of
 * [view]'s height away from where it started; otherwise the view slides back.
 */
class DismissTouchListener(
    private val view: View,
    private val dismissListener: DismissListener,
    private val scrollListener: DismissScrollListener
) : View.OnTouchListener {

    interface DismissListener {
        fun onDismiss()
    }

    interface DismissScrollListener {
        fun onDismissScroll(distance: Float, direction: Int)
    }

    /**
     * Raw screen Y of the last ACTION_DOWN. Screen coordinates don't change when the view moves,
     * so the distance stays true while the view is dragged.
     */
    private var startY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startY = event.rawY
            MotionEvent.ACTION_MOVE -> {
                val distance = event.rawY - startY
                v.translationY = distance
                // Direction is -1 for an upward drag and 1 otherwise, including a distance of
                // exactly zero.
                scrollListener.onDismissScroll(distance, if (distance < 0) -1 else 1)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val distance = v.translationY
                // CANCEL always slides the view back. For example, a view 800 px tall has a
                // threshold of 200, so releasing at -250 sends it to -800 and then dismisses.
                if (event.actionMasked == MotionEvent.ACTION_UP && Math.abs(distance) > view.height / 4f) {
                    val target = if (distance < 0) -v.height.toFloat() else v.height.toFloat()
                    v.animate().translationY(target).setDuration(200)
                        .withEndAction { dismissListener.onDismiss() }.start()
                } else {
                    v.animate().translationY(0f).setDuration(200).start()
                }
            }
        }
        // Every event is consumed, so this view keeps receiving the MOVE and UP events of the
        // drag.
        return true
    }
}
