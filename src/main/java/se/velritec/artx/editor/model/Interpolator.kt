/*
 * Stroke filter that draws a quadratic curve from the previous midpoint through the last input to
 * the new midpoint. It emits points about maxSpacing apart, taking the other fields from lerp
 * between the two inputs.
 */
package se.velritec.artx.editor.model

import android.graphics.PointF
import kotlin.math.ceil
import se.velritec.artx.utils.hypot

class Interpolator : StrokeFilter {
	private var lastSample: StrokeSample? = null
	private var p = Array(3) { PointF() }
	private var maxSpacing = 8f
	
	override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
		if (lastSample == null) {
			output.add(sample)
			p[0].x = sample.x
			p[0].y = sample.y
			p[1].x = sample.x
			p[1].y = sample.y
			lastSample = sample.copy()
			return
		}
		
		// Inputs closer than one unit to the last kept point are dropped.
		if (hypot(p[1], PointF(sample.x, sample.y)) < 1f)
			return
		
		p[2].x = (sample.x + p[1].x) / 2f
		p[2].y = (sample.y + p[1].y) / 2f
		
		val l1 = hypot(p[0], p[1])
		val l2 = hypot(p[1], p[2])
		// The step count comes from the control polygon length; segment lengths 10 and 6 give
		// ceil(16 / 8) = 2 points.
		val k = ceil((l1 + l2) / maxSpacing).toInt()
		
		for (i in 1..k) {
			val t = i.toFloat() / k
			val tc = 1f - t
			val s = lerp(lastSample!!, sample, t)
			// Quadratic Bezier through the previous midpoint, the last input point and the new midpoint
			output.add(s.copy(
				x = p[0].x * (tc * tc) + 2 * tc * t * p[1].x + t * t * p[2].x,
				y = p[0].y * (tc * tc) + 2 * tc * t * p[1].y + t * t * p[2].y,
			))
		}
		
		// The new midpoint starts the next curve and this input becomes its control point.
		p[0].x = p[2].x
		p[0].y = p[2].y
		p[1].x = sample.x
		p[1].y = sample.y
		lastSample = sample.copy()
	}
	
	/**
	 * The next sample starts a fresh stroke and is emitted unchanged.
	 */
	override fun reset() {
		lastSample = null
	}
}
