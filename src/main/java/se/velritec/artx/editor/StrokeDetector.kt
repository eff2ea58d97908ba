/*
 * Feeds one stroke from single-finger touches. A down starts it and a move adds every batched and
 * current point. An up adds the last point and finishes it, while a cancel or a second finger
 * cancels it. Each point is mapped through the inverse canvas transform, so samples are in artwork
 * coordinates.
 */
package se.velritec.artx.editor

import android.graphics.Matrix
import android.view.MotionEvent
import se.velritec.artx.editor.model.Stroke
import se.velritec.artx.editor.model.StrokeSample

/** Turns one-finger touches into stroke samples in artwork coordinates, through the inverse of the canvas transform. */
class StrokeDetector(private val stroke: Stroke) {
    private val inverse = Matrix()
    private val point = FloatArray(2)
    private var drawing = false

    fun onTouchEvent(event: MotionEvent, canvasTransform: Matrix): Boolean {
        if (event.pointerCount > 1) {
            // A second finger ends a stroke in progress without keeping it, and the event is left
            // unconsumed.
            if (drawing) stroke.cancel()
            drawing = false
            return false
        }
        // Inverted anew for each event, since the transform is passed in each time.
        canvasTransform.invert(inverse)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                drawing = true
                add(event.eventTime, event.x, event.y, event.pressure)
            }
            MotionEvent.ACTION_MOVE -> if (drawing) {
                // Historical samples come first, so the stroke keeps the points batched into this
                // event in time order.
                for (h in 0 until event.historySize) {
                    add(event.getHistoricalEventTime(h), event.getHistoricalX(h), event.getHistoricalY(h), event.getHistoricalPressure(h))
                }
                add(event.eventTime, event.x, event.y, event.pressure)
            }
            MotionEvent.ACTION_UP -> if (drawing) {
                add(event.eventTime, event.x, event.y, event.pressure)
                stroke.finish()
                drawing = false
            }
            MotionEvent.ACTION_CANCEL -> if (drawing) {
                stroke.cancel()
                drawing = false
            }
            else -> return false
        }
        return true
    }

    private fun add(time: Long, x: Float, y: Float, pressure: Float) {
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        // Pressure is clamped to 0..1, so a reading of 1.2 is stored as 1.
        stroke.add(StrokeSample(time, point[0], point[1], 1f, 0, pressure = pressure.coerceIn(0f, 1f)))
    }
}
