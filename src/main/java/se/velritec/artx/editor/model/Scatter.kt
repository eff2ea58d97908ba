/*
 * Moves each sample to a random point within maxDistance of it, and passes samples through
 * unchanged when maxDistance is 0.
 */
package se.velritec.artx.editor.model

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class Scatter : StrokeFilter {
    var maxDistance = 0f
    /**
     * This must be assigned before processing with a nonzero maxDistance, because reset sets it
     * back to null.
     */
    var random: Random? = null

    override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
        if (maxDistance == 0f) {
            output += sample
            return
        }

        // Uniformly distributed random point within a circle of radius maxDistance
        val r = maxDistance * sqrt(random!!.nextFloat())
        val a = random!!.nextFloat() * 2 * PI.toFloat()

        output += sample.copy(
            x = sample.x + cos(a) * r,
            y = sample.y + sin(a) * r,
        )
    }

    override fun reset() {
        random = null
    }
}
