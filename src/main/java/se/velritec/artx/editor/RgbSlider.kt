package se.velritec.artx.editor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** Picks one channel of a colour, from none to all of [targetColor] (red, green or blue). */
class RgbSlider(context: Context, attrs: AttributeSet) : ColorSlider(context, attrs) {

    var targetColor: Int = Color.RED
        set(color) {
            field = color
            update()
            invalidate()
        }

    override fun update() {
        trackPaint.shader = trackGradient(Color.BLACK, targetColor)
    }
}
