/*
 * Draws the slider track as a gradient from black to the base colour at full brightness. The
 * gradient runs along the slider's orientation and is rebuilt whenever the view's size changes.
 */
package se.velritec.artx.editor

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout
import se.velritec.artx.utils.withBrightness

class BrightnessSlider(context: Context, attrs: AttributeSet) : ColorSlider(context, attrs) {

    override fun update() {
        // Vertical sliders end the gradient at (0, height), so it runs top to bottom; otherwise it
        // ends at (width, 0), so a 200 px wide slider spans x from 0 to 200.
        val (l, t) = when (orientation) {
            LinearLayout.VERTICAL -> 0f to height.toFloat()
            else -> width.toFloat() to 0f
        }
        trackPaint.shader = LinearGradient(0f, 0f, l, t, Color.BLACK, baseColor.withBrightness(1f),
                Shader.TileMode.CLAMP)
    }

    /**
     * The gradient uses absolute pixel coordinates, so it must be rebuilt after every size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        update()
        invalidate()
    }
}
