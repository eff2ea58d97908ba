/*
 * A two-dimensional saturation/brightness picker for one hue, drawn as a white-to-pure-hue
 * horizontal gradient overlaid by a transparent-to-black vertical gradient. Horizontal position
 * maps to saturation (0 at left) and vertical position maps to brightness (1 at top). Setting
 * selectedColor, by code or by touch, runs update(), which rebuilds the horizontal gradient for
 * the current hue. onSizeChanged rebuilds both gradients because they span the view's width and
 * height. Touches also report the new colour through onChange.
 */
package se.velritec.artx.editor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

import android.content.Context

class ColorShadePicker(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    private val hsv = FloatArray(3)
    private var hue = 0F
    private val saturationPaint = Paint()
    private val brightnessPaint = Paint()
    private val selectorPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private val selectorRadius = context.resources.displayMetrics.density * 8
    private val outerSelectorWidth = context.resources.displayMetrics.density * 4
    private val innerSelectorWidth = context.resources.displayMetrics.density * 2

    var selectedColor: Int = 0xff000000.toInt()
        set(value) {
            field = value
            update()
            invalidate()
        }

    var onChange: ((Int) -> Unit)? = null

    init {
        // ConstraintLayout is a ViewGroup, and ViewGroups skip onDraw by default, so without this
        // line the gradients and selector would never be drawn.
        setWillNotDraw(false)
    }

    private fun update() {
        Color.colorToHSV(selectedColor, hsv)
        // black and grey have no hue of their own: keep the last one
        if (hsv[1] > 0F && hsv[2] > 0F) hue = hsv[0]
        // Forces full saturation and brightness so the gradient's right end is the pure hue, e.g.
        // any red shade becomes 0xffff0000.
        hsv[0] = hue
        hsv[1] = 1F
        hsv[2] = 1F
        saturationPaint.shader = LinearGradient(
            0F,
            0F,
            width.toFloat(),
            0F,
            Color.WHITE,
            Color.HSVToColor(hsv),
            Shader.TileMode.CLAMP
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        brightnessPaint.shader = LinearGradient(
            0F,
            0F,
            0F,
            h.toFloat(),
            0x00000000,

            0xff000000.toInt(),
            Shader.TileMode.CLAMP
        )
        // The saturation gradient uses width, which is 0 before the first layout, so it must be
        // rebuilt once the real size is known.
        update()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), saturationPaint)
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), brightnessPaint)
        Color.colorToHSV(selectedColor, hsv)
        // The selector sits where a touch would produce this colour, e.g. saturation 0.5 and
        // brightness 0.75 on a 200×100 view give (100, 25).
        val cx = hsv[1] * width
        val cy = (1 - hsv[2]) * height
        selectorPaint.color = Color.GRAY
        selectorPaint.strokeWidth = outerSelectorWidth
        canvas.drawCircle(cx, cy, selectorRadius, selectorPaint)
        selectorPaint.color = Color.WHITE
        selectorPaint.strokeWidth = innerSelectorWidth
        canvas.drawCircle(cx, cy, selectorRadius, selectorPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            val saturation = event.x / width
            val value = 1 - (event.y / height)
            // A local array, separate from the field hsv that the selectedColor setter's update()
            // overwrites; only the hue is taken from the field state.
            val hsv = FloatArray(3)
            hsv[0] = hue
            hsv[1] = saturation
            hsv[2] = value
            selectedColor = Color.HSVToColor(hsv)
            onChange?.invoke(selectedColor)
            invalidate()
        }

        // Consuming every event, including ACTION_DOWN, keeps the following ACTION_MOVE events
        // coming to this view.
        return true
    }
}
