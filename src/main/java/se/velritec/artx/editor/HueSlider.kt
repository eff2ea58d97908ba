package se.velritec.artx.editor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** Picks a hue; the value 0..1 spans the colour circle. */
class HueSlider(context: Context, attrs: AttributeSet) : ColorSlider(context, attrs) {

    override fun update() {
        trackPaint.shader = trackGradient(*IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) })
    }
}
