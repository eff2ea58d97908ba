/*
 * Stroke filter that shifts each sample's HSV brightness by an amount that swings up and down as
 * samples pass, then advances that phase; reset returns it to the neutral start.
 */
package se.velritec.artx.editor.model

import android.graphics.Color
import se.velritec.artx.utils.clamp
import kotlin.math.abs

class BrightnessShift(
    var amount: Float = 0f,
    private val velocity: Float = 0.01f
) : StrokeFilter {

    private var offset = 0.5f
    private val hsv = FloatArray(3)

    override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
        Color.colorToHSV(sample.color, hsv)
        // abs(offset - 1) spans 0..1 as offset cycles 0..2, so the factor is a triangle wave from
        // -0.5 to 0.5, e.g. offset 0.5 gives 0, offset 1 gives 0.5.
        val delta = amount * (0.5f - abs(offset - 1f))
        hsv[2] = clamp(hsv[2] + delta, 0f, 1f)
        val shifted = Color.HSVToColor(Color.alpha(sample.color), hsv)
        output.add(sample.copy(color = shifted))
        // Adding 2 before the modulo keeps offset non-negative for velocities above -2.
        offset = (offset + velocity + 2f) % 2f
    }

    override fun reset() {
        offset = 0.5f
    }
}
