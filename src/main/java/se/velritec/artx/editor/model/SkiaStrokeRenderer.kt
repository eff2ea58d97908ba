/*
 * Draws each sample as an anti-aliased filled circle into an offscreen ARGB bitmap. Reset clears
 * that bitmap to transparent, and render copies it onto another canvas at the origin.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

class SkiaStrokeRenderer(width: Int, height: Int) : StrokeRenderer {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private val canvas = Canvas(bitmap)
    private val paint = Paint()
    private val stampPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun stamp(sample: StrokeSample) {
        stampPaint.color = sample.color
        canvas.drawCircle(sample.x, sample.y, sample.radius, stampPaint)
    }

    override fun reset() {
        bitmap.eraseColor(0)
    }

    fun render(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }
}
