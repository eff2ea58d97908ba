/*
 * Number helpers for interpolation, clamping, the distance between points, and reading scale and
 * rotation back out of a Matrix.
 */
package se.velritec.artx.utils

import android.graphics.Matrix
import android.graphics.PointF
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * Only the difference is rounded: lerp(10, 20, 0.33) = 10 + round(3.3) = 13.
 */
fun lerp(start: Int, end: Int, t: Float) = start + round((end - start) * t).toInt()

fun lerp(start: Long, end: Long, t: Double) = start + round((end - start) * t).toLong()

fun clamp(value: Float, minValue: Float, maxValue: Float) = min(maxValue, max(minValue, value))

fun clamp(value: Int, minValue: Int, maxValue: Int) = min(maxValue, max(minValue, value))

fun hypot(a: PointF, b: PointF): Float {
    return hypot((b.x - a.x).toDouble(), (b.y - a.y).toDouble()).toFloat()
}

/**
 * The length of the mapped unit x segment; translation cancels out.
 */
val Matrix.scale: Float get() {
    val points = floatArrayOf(0f, 0f, 1f, 0f)
    mapPoints(points)
    return hypot((points[2]-points[0]).toDouble(), (points[3]-points[1]).toDouble()).toFloat()
}

val Matrix.rotation: Float get() {
    // mapVectors ignores translation, so only the direction is left to measure as an angle in
    // degrees.
    val points = floatArrayOf(1f, 0f)
    mapVectors(points)
    return kotlin.math.atan2(points[ 1 ], points[ 0 ]) * 180f / Math.PI.toFloat()
}

fun lerp(start: Float, end: Float, t: Float) = (1-t) * start + t * end
