package se.velritec.artx.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout.HORIZONTAL

import se.velritec.artx.utils.clamp

/**
 * A one-dimensional slider whose value runs from 0 at the left or top to 1 at the right or bottom.
 * It paints its track with trackPaint and draws a grey bar with a narrower white bar inside it at
 * the value's position. Subclasses override update() to rebuild trackPaint's shader, usually with
 * trackGradient(). update() runs when baseColor changes and when the size changes, because the
 * gradient spans the current width or height. Touches set value and report it through onChange.
 */
open class ColorSlider(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Hook for subclasses; called with the current size, so a gradient built here can span the
     * track.
     */
    protected open fun update() {}

    /**
     * Only HORIZONTAL is checked, so any other value lays the track out vertically.
     */
    var orientation = HORIZONTAL
    var onChange: ((Float) -> Unit)? = null
    var baseColor: Int = 0xff000000.toInt()
        set(newColor) {
            // Equal colours are ignored, so repeated assignments don't rebuild the shader or
            // redraw.
            if (newColor != field) {
                field = newColor
                update()
                invalidate()
            }
        }
    var trackPaint: Paint = Paint()
    private val selectorPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The touch path clamps the value to 0..1 before it reaches this setter; assignments from code
     * are stored exactly as given.
     */
    var value: Float = 1f
        set(newValue) {
            field = newValue
            invalidate()
        }

    /** A shader along the slider's track through the given colours. */
    protected fun trackGradient(vararg colors: Int) = LinearGradient(0f, 0f,
            if (orientation == HORIZONTAL) width.toFloat() else 0f, if (orientation == HORIZONTAL) 0f else height.toFloat(),
            colors, null, Shader.TileMode.CLAMP)

    /**
     * Sizes are only known here, and trackGradient reads width and height, so the track shader is
     * rebuilt on every resize.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        update()
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), trackPaint)
        val density = context.resources.displayMetrics.density
        // With density 2, the grey bar is 8px wide (±4px) and the white bar inside it is 4px wide
        // (±2px), both centred on the value.
        val selectorWidth = 2 * density

        if (orientation == HORIZONTAL) {
            val cx = value * width
            selectorPaint.color = Color.GRAY
            canvas.drawRect(
                cx - selectorWidth,
                0f,
                cx + selectorWidth,
                height.toFloat(),
                selectorPaint
            )
            selectorPaint.color = Color.WHITE
            canvas.drawRect(
                cx - selectorWidth / 2,
                0f,
                cx + selectorWidth / 2,
                height.toFloat(),
                selectorPaint
            )
        } else {
            val cy = value * height
            selectorPaint.color = Color.GRAY
            canvas.drawRect(
                0f,
                cy - selectorWidth,
                width.toFloat(),
                cy + selectorWidth,
                selectorPaint
            )
            selectorPaint.color = Color.WHITE
            canvas.drawRect(
                0f,
                cy - selectorWidth / 2,
                width.toFloat(),
                cy + selectorWidth / 2,
                selectorPaint
            )
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN
            || event.actionMasked == MotionEvent.ACTION_MOVE
        ) {
            val p = if (orientation == HORIZONTAL) event.x else event.y
            val s = if (orientation == HORIZONTAL) width else height
            // Dividing by the track length maps a touch to 0..1, and clamp keeps drags past the
            // ends at the limit, e.g. x = 250 on a 200px track gives 1.25, which becomes 1.
            value = clamp(p / s, 0F, 1F)
            invalidate()
            onChange?.invoke(value)
        }
        return true
    }

}
