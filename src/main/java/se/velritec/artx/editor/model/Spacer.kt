/*
 * Resamples a stroke into evenly spaced stamps along the path from the last emitted position.
 * Stamps take their radius and color from the incoming sample.
 */
package se.velritec.artx.editor.model

import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max

class Spacer : StrokeFilter {
    var spacing = 1 / 4f

    private var lastSample: StrokeSample? = null

    override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
        // For the first sample the distance is zero, so only the sample itself is emitted.
        if (lastSample == null) {
            output += sample
            lastSample = sample
        }

        // The step is at least 1 pixel. With radius 8 and spacing 0.25 the step is 4, so a
        // 10-pixel move emits stamps at 4 and 8.
        val minDistance = max(1f, sample.radius * 2 * spacing)

        val dx = sample.x - lastSample!!.x
        val dy = sample.y - lastSample!!.y
        val distance = hypot(dx, dy)
        val stampCount = floor(distance / minDistance).toInt()

        var x = lastSample!!.x
        var y = lastSample!!.y

        for (stamp in 0 until stampCount) {
            x += minDistance * dx / distance
            y += minDistance * dy / distance
            output += sample.copy(x = x, y = y)
        }

        // The anchor moves only when stamps are emitted, so leftover distance carries into the
        // next sample.
        if (stampCount > 0) {
            lastSample = output.last().copy()
        }
    }

    override fun reset() {
        lastSample = null
    }
}
