/*
 * Reports at most one direction per gesture to the subclass's callback. ACTION_DOWN resets the
 * start point and the flag. The first ACTION_MOVE that passes the slop reports the direction of
 * the dominant axis. UP or CANCEL reports NOT_DETECTED only if nothing was reported earlier, then
 * clears the flag for the next gesture.
 */
package gestures

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Tells the direction of a swipe once the finger has moved past the touch slop. A gesture that
 * ends without passing the slop (a tap) is reported as [SwipeDirection.NOT_DETECTED].
 */
abstract class SwipeDirectionDetector(context: Context) {

    enum class SwipeDirection { NOT_DETECTED, UP, DOWN, LEFT, RIGHT }

    /**
     * Touch slop in pixels for this device, read once when the detector is built.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    /**
     * Set once a direction is reported, so later moves in the same gesture are ignored.
     */
    private var detected = false

    abstract fun onDirectionDetected(direction: SwipeDirection)

    fun handleTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                detected = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (detected) return
                val dx = event.rawX - startX
                val dy = event.rawY - startY
                // The gesture waits only while both axes stay under the slop; passing it on either
                // axis is enough to decide.
                if (abs(dx) < touchSlop && abs(dy) < touchSlop) return
                detected = true
                onDirectionDetected(
                    if (abs(dy) > abs(dx)) {
                        if (dy < 0) SwipeDirection.UP else SwipeDirection.DOWN
                    } else {
                        if (dx < 0) SwipeDirection.LEFT else SwipeDirection.RIGHT
                    }
                )
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!detected) onDirectionDetected(SwipeDirection.NOT_DETECTED)
                detected = false
            }
        }
    }
}
