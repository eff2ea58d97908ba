package se.velritec.artx.editor

import android.content.Context
import android.util.AttributeSet
import se.velritec.artx.utils.withSaturation

/** Picks the saturation of [baseColor], from grey to the full colour. */
class SaturationSlider(context: Context, attrs: AttributeSet) : ColorSlider(context, attrs) {

    override fun update() {
        trackPaint.shader = trackGradient(baseColor.withSaturation(0f), baseColor.withSaturation(1f))
    }
}
