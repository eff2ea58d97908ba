/*
 * Stroke filter that gives each sample a random angle; an amount of zero passes samples through
 * unchanged.
 */
package se.velritec.artx.editor.model

import kotlin.random.Random

class AngleJitter : StrokeFilter {
    var amount = 0f
    var random = Random(0)

    override fun process(
        sample: StrokeSample,
        output: MutableList<StrokeSample>
    ) {
        if (amount == 0f) {
            output.add(sample)
            return
        }

        // With amount 0.5, nextFloat in [0, 1) yields angles from -90 up to 90 degrees.
        output.add(sample.copy(angle = (random.nextFloat() - 0.5f) * 360f * amount))
    }

    override fun reset() {
    }
}
