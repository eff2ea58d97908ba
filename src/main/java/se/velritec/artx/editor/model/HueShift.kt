/*
 * Stroke filter that rotates each sample's hue by an offset that grows with every sample, keeping
 * the sample's alpha.
 */
package se.velritec.artx.editor.model

import android.graphics.Color

class HueShift(var velocity: Float = 0.01f) : StrokeFilter {
	private var offset = 0f
	private val hsv = FloatArray(3)
	
	override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
		// A velocity of 0.01 adds 0.36 degrees per sample; reset sets the offset back to zero.
		offset += velocity * 0.1f * 360f
		Color.colorToHSV(sample.color, hsv)
		hsv[0] = (hsv[0] + offset + 360f) % 360f
		val o = sample.copy(color = Color.HSVToColor(Color.alpha(sample.color), hsv))
		output.add(o)
	}
	
	override fun reset() {
		offset = 0f
	}
}
