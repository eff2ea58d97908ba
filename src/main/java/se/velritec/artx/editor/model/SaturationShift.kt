/*
 * Shifts each sample's HSV saturation by an amount that follows a triangle wave over successive
 * samples, clamped to 0..1, while keeping the sample's alpha.
 */
package se.velritec.artx.editor.model

import android.graphics.Color
import se.velritec.artx.utils.clamp
import kotlin.math.abs

class SaturationShift(var amount: Float = 0f, val velocity: Float = 1 / 100f) : StrokeFilter {
    private val hsv = FloatArray(3)
    private var offset = 0.5f

    override fun process(sample: StrokeSample, output: MutableList<StrokeSample>) {
        Color.colorToHSV(sample.color, hsv)
        // The offset runs through 0..2. Offset 1 gives +amount/2, offset 0.5 or 1.5 gives 0, and
        // offset 0 gives -amount/2.
        val delta = (0.5f - abs(offset - 1)) * amount
        hsv[1] = clamp(hsv[1] + delta, 0f, 1f)
        output += sample.copy(color = Color.HSVToColor(Color.alpha(sample.color), hsv))
        // Adding 2 before the modulo keeps the offset non-negative for any velocity down to -2.
        offset = (offset + velocity + 2) % 2
    }

    override fun reset() {
        offset = 0.5f
    }
}
