/*
 * Shrinks each sample's radius by a random fraction up to amount.
 */
package se.velritec.artx.editor.model

import kotlin.random.Random

class SizeJitter : StrokeFilter {
    var amount = 0f
    /**
     * The seed is fixed, so the jitter sequence is repeatable, and reset does not restart it.
     */
    var random = Random(0)

    override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
        if (amount == 0f) {
            output += sample
            return
        }

        // With nextFloat in [0,1), an amount of 0.5 gives a radius between 50% and 100% of the
        // input radius.
        output += sample.copy(radius = sample.radius * (1 - amount * random.nextFloat()))
    }

    override fun reset() {
    }
}
