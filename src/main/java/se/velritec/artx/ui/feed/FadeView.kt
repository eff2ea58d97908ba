/*
 * Fills its area with a vertical gradient from transparent at the top to the theme's background
 * colour at the bottom; the colour is resolved once, and the shader is rebuilt on each size
 * change.
 */
package se.velritec.artx.ui.feed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/** Fades out the text below it: a vertical gradient from transparent to the theme's background colour. */
class FadeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint()
    private val fadeColor: Int

    init {
        val value = TypedValue()
        // The type range check keeps out attributes that resolve to a drawable or to another
        // non-colour value; those fall back to white.
        fadeColor = if (context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            value.data
        } else {
            Color.WHITE
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The top colour keeps the RGB and sets alpha to 0, so 0xFFFAFAFA gives 0x00FAFAFA and
        // only alpha changes along the gradient.
        paint.shader = LinearGradient(0f, 0f, 0f, h.toFloat(),
                fadeColor and 0x00ffffff, fadeColor, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
