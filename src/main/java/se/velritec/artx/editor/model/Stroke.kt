/*
 * Declares the stroke lifecycle interface and helpers that blend two samples or measure their
 * planar distance.
 */
package se.velritec.artx.editor.model

import se.velritec.artx.utils.lerp
import se.velritec.artx.utils.lerpColor
import kotlin.math.hypot

interface Stroke {
    fun add(sample: StrokeSample)
    fun finish()
    fun cancel()
    fun reset()
    fun isAnimated(): Boolean
    fun isOngoing(): Boolean
}

/**
 * Interpolates every sample field linearly, where t=0 yields p1 and t=1 yields p2.
 */
fun lerp(p1: StrokeSample, p2: StrokeSample, t: Float) = StrokeSample(
    lerp(p1.timestamp, p2.timestamp, t.toDouble()),
    lerp(p1.x, p2.x, t),
    lerp(p1.y, p2.y, t),
    lerp(p1.radius, p2.radius, t),
    lerpColor(p1.color, p2.color, t)
)


/**
 * This is Euclidean distance between positions and ignores radius.
 */
fun hypot(p1: StrokeSample, p2: StrokeSample) = hypot(p1.x - p2.x, p1.y - p2.y)
