/*
 * Shows a hue and saturation color wheel: a hue sweep gradient with a white-to-transparent radial
 * gradient drawn over it, so the center is white and the rim is fully saturated. A touch maps the
 * finger's angle to hue and its distance from the center to saturation, with value fixed at 1, and
 * reports the result through onChange. Drawing maps selectedColor back to a position for the
 * selector ring.
 */
package se.velritec.artx.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class ColorWheelPicker(context: Context, attrs: AttributeSet) : View(context, attrs) {
	private val sweepPaint = Paint()
	private val saturationPaint = Paint()
	private val selectorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
	private val selectorRadius = context.resources.displayMetrics.density * 8f
	private val outerSelectorWidth = context.resources.displayMetrics.density * 4f
	private val innerSelectorWidth = context.resources.displayMetrics.density * 2f
	/**
	 * Inset from the view edge so a selector ring centered on the rim, outer stroke included,
	 * stays inside the view; at density 2 this is 16 + 4 + 1 = 21 px.
	 */
	private val padding = selectorRadius + (outerSelectorWidth / 2) + 1
	/**
	 * Scratch buffer shared by onDraw and onTouchEvent; onDraw refills it from selectedColor on
	 * every frame.
	 */
	private val hsv = FloatArray(3)

	var onChange: ((Int) -> Unit)? = null
	var selectedColor: Int = 0xFF000000.toInt()
		set(value) {
			field = value
			invalidate()
		}

	init {
		setWillNotDraw(false)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		// The shaders bake in the center and radius, so they are rebuilt whenever the size
		// changes.
		updatePaints()
	}

	private fun updatePaints() {
		val cx = width / 2f
		val cy = height / 2f
		val radius = min(cx, cy) - padding
		val hue = floatArrayOf(0f, 1f / 6, 2f / 6, 3f / 6, 4f / 6, 5f / 6, 1f)
		val a = 0xFF shl 24
		// Colors run red, magenta, blue in the sweep's screen-clockwise direction, so HSV hue
		// increases counterclockwise on screen, which matches the angle math in onDraw and
		// onTouchEvent.
		val hueColor = intArrayOf(
				a or 0xFF0000,  // red
				a or 0xFF00FF,  // magenta
				a or 0x0000FF,  // blue
				a or 0x00FFFF,  // cyan
				a or 0x00FF00,  // green
				a or 0xFFFF00,  // yellow
				a or 0xFF0000 // red
		)
		sweepPaint.shader = SweepGradient(cx, cy, hueColor, hue)
		saturationPaint.shader = RadialGradient(
			cx,
			cy,
			radius,
			0xFFFFFFFF.toInt(),
			0x00FFFFFF.toInt(),
			Shader.TileMode.CLAMP
		)
	}

	override fun onDraw(canvas: Canvas) {
		val cx = width / 2f
		val cy = height / 2f
		val radius = min(cx, cy) - padding
		canvas.drawCircle(cx, cy, radius, sweepPaint)
		canvas.drawCircle(cx, cy, radius, saturationPaint)
		Color.colorToHSV(selectedColor, hsv)
		// Hue is measured counterclockwise from the positive x axis, hence the minus for y on
		// screen; brightness is ignored, so a dark color sits where its full-brightness version
		// would.
		val x = cx + hsv[1] * cos(hsv[0] * PI.toFloat() / 180) * radius
		val y = cy - hsv[1] * sin(hsv[0] * PI.toFloat() / 180) * radius
		selectorPaint.color = 0xFF888888.toInt()
		selectorPaint.strokeWidth = outerSelectorWidth
		canvas.drawCircle(x, y, selectorRadius, selectorPaint)
		selectorPaint.color = Color.WHITE
		selectorPaint.strokeWidth = innerSelectorWidth
		canvas.drawCircle(x, y, selectorRadius, selectorPaint)
	}

	override fun onTouchEvent(ev: MotionEvent): Boolean {
		if (ev.actionMasked == MotionEvent.ACTION_DOWN ||
			ev.actionMasked == MotionEvent.ACTION_MOVE) {
			val cx = width / 2f
			val cy = height / 2f
			val radius = min(cx, cy) - padding
			// atan2 on screen coordinates gives a clockwise angle, and subtracting it from 360
			// makes it counterclockwise. A touch straight above the center gives -90°, then 270,
			// then hue 90, where the wheel shows yellow-green.
			hsv[0] = 360 - (((atan2(ev.y - cy, ev.x - cx) * 180 / PI.toFloat()) + 360) % 360)
			// A touch outside the wheel gives a value above 1.
			hsv[1] = hypot(ev.y - cy, ev.x - cx) / radius
			hsv[2] = 1f
			selectedColor = Color.HSVToColor(hsv)
			onChange?.invoke(selectedColor)
			invalidate()
		}
		// Consuming every event keeps the later moves of the gesture coming to this view.
		return true
	}
}
