/*
 * Stroke filter that replaces each sample's position with the mean of the last steps positions and
 * keeps its other fields.
 */
package se.velritec.artx.editor.model

import android.graphics.PointF
import android.util.Log

class InputSmoother : StrokeFilter {
	var steps = 0
		set(value) {
			field = value
			history = Array(value) { PointF() }
			first = true
		}
	
	private var first: Boolean = true
	private var history: Array<PointF> = arrayOf()
	
	override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
		if (history.isEmpty()) {
			output.add(sample)
			return
		}
		
		// The first sample fills the whole window, so early output is not pulled toward the
		// origin.
		if (first) {
			for (f in history)
				f.set(sample.x, sample.y)
			output.add(sample)
			first = false
			return
		}
		
		// Shifts the window left and appends the new point; with steps 3 and x values 0, 0, 6, the
		// output x is 2.
		for (i in 0 until history.lastIndex)
			history[i].set(history[i + 1])
		history[history.lastIndex].set(sample.x, sample.y)
		
		val x = history.map { it.x }.average().toFloat()
		val y = history.map { it.y }.average().toFloat()
		
		val o = sample.copy(x = x, y = y)
		Log.d("artx", "${o.x}, ${o.y} - $x, $y")
		output.add(o)
	}
	
	override fun reset() {
		first = true
	}
}
