/*
 * Accumulates pan, zoom and rotation into transform while at least minPointerCount fingers are
 * down. Pointer changes start or end the gesture and store the first two finger positions in last.
 * Each move builds a delta from the old positions to the new ones and post-concatenates it onto
 * transform. It then stores the new positions and calls onZoom. onZoomEnd only follows an
 * onZoomStart.
 */
package se.velritec.artx.editor

import android.graphics.Matrix
import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

/** Turns a gesture of [setMinPointerCount] or more fingers into pan, zoom and rotation, added onto [transform]. */
class ZoomDetector {
    val transform = Matrix()
    private var listener: ZoomListener? = null
    private var minPointerCount = 2
    private var active = false
    /**
     * x and y of up to two pointers from the previous event; lastCount tells how many are valid.
     */
    private val last = FloatArray(4)
    private var lastCount = 0

    fun setListener(listener: ZoomListener) {
        this.listener = listener
    }

    fun setMinPointerCount(count: Int) {
        minPointerCount = count
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                // On a pointer up the lifting finger is still in the event, so it is left out of
                // the count and the stored positions.
                val lifted = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
                // E.g. three fingers down, one lifts, minimum two: 3 - 1 = 2, so the gesture goes
                // on from the two that stay.
                if (event.pointerCount - (if (lifted >= 0) 1 else 0) >= minPointerCount) {
                    if (!active) {
                        active = true
                        listener?.onZoomStart(this)
                    }
                    // Restoring last on every pointer change keeps the next move from jumping.
                    remember(event, lifted)
                } else end()
            }
            MotionEvent.ACTION_MOVE -> if (active) {
                val now = FloatArray(4)
                val count = points(event, -1, now)
                val delta = Matrix()
                if (count >= 2 && lastCount >= 2) {
                    val lastCx = (last[0] + last[2]) / 2
                    val lastCy = (last[1] + last[3]) / 2
                    // Ratio of finger spreads, e.g. fingers 100 px apart moving to 200 px apart
                    // zoom by 2.
                    val scale = hypot(now[2] - now[0], now[3] - now[1]) / hypot(last[2] - last[0], last[3] - last[1])
                    val degrees = Math.toDegrees((atan2(now[3] - now[1], now[2] - now[0]) -
                            atan2(last[3] - last[1], last[2] - last[0])).toDouble()).toFloat()
                    // Scales and rotates about the old midpoint, then moves it to the new
                    // midpoint, so the content follows both fingers.
                    delta.setTranslate(-lastCx, -lastCy)
                    delta.postScale(scale, scale)
                    delta.postRotate(degrees)
                    delta.postTranslate((now[0] + now[2]) / 2, (now[1] + now[3]) / 2)
                } else {
                    // With one finger the gesture is a pure pan by that finger's movement.
                    delta.setTranslate(now[0] - last[0], now[1] - last[1])
                }
                // Post-concatenation applies the delta after the existing transform, in screen
                // coordinates.
                transform.postConcat(delta)
                now.copyInto(last)
                lastCount = count
                listener?.onZoom(this)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> end()
        }
        return active
    }

    private fun end() {
        if (active) {
            active = false
            listener?.onZoomEnd(this)
        }
    }

    private fun remember(event: MotionEvent, skipIndex: Int) {
        lastCount = points(event, skipIndex, last)
    }

    /** Writes the positions of the first two pointers (leaving out [skipIndex]) and returns how many there are. */
    private fun points(event: MotionEvent, skipIndex: Int, out: FloatArray): Int {
        var n = 0
        for (i in 0 until event.pointerCount) {
            if (i == skipIndex || n == 2) continue
            out[n * 2] = event.getX(i)
            out[n * 2 + 1] = event.getY(i)
            n++
        }
        return n
    }
}
