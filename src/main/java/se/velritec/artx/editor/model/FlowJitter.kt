/*
 * Stroke filter that randomly lowers each sample's alpha; an amount of 0 passes samples through
 * unchanged.
 */
package se.velritec.artx.editor.model

import kotlin.random.Random
import se.velritec.artx.utils.applyAlpha

class FlowJitter : StrokeFilter {
	var amount: Float = 0f
	var random = Random(0)
	
	override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
		if (amount == 0f) {
			output.add(sample)
			return
		}
		// nextFloat is in [0, 1), so amount 0.5 gives a factor in (0.5, 1].
		val factor = 1f - random.nextFloat() * amount
		output.add(sample.copy(color = sample.color.applyAlpha(factor)))
	}
	
	override fun reset() {}
}
