/*
 * Shows the artwork's layers and turns touch input into brush strokes. Touch samples go into a
 * BrushStroke that feeds a renderer sized to the artwork. While the finger is down, onDraw paints
 * the pending stroke directly above the selected layer. On lift, the stroke is rendered into that
 * layer's bitmap and cleared. Any change in the model's history triggers a redraw.
 */
package se.velritec.artx.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import se.velritec.artx.editor.model.ActionHistory
import se.velritec.artx.editor.model.BrushStroke
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.SkiaStrokeRenderer
import se.velritec.artx.editor.model.StrokeSample
import se.velritec.artx.editor.model.selectedLayer

class CanvasView(context: Context, private val model: Model) : View(context) {

    private val artwork = model.artwork
    private var transaction: ActionHistory.Transaction? = null
    private val strokeRenderer = SkiaStrokeRenderer(model.artwork.width, model.artwork.height)
    private var stroke = BrushStroke(strokeRenderer)

    init {
        model.history.addObserver { _, _ -> invalidate() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            // Returning true for ACTION_DOWN makes Android deliver the following MOVE and UP
            // events to this view.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                addStrokePoint(event)
                true
            }
            // A cancelled gesture drops the pending stroke without touching any layer and cancels
            // an open transaction, if there is one.
            MotionEvent.ACTION_CANCEL -> {
                stroke.reset()
                transaction?.cancel()
                true
            }
            MotionEvent.ACTION_UP -> {
                stroke.finish()

                val layer = artwork.selectedLayer
                // With no selected layer or no bitmap, the reset below discards the finished
                // stroke.
                layer?.bitmap?.also { bitmap ->
                    strokeRenderer.render(Canvas(bitmap))
                }

                stroke.reset()
                true
            }
            else -> {
                super.onTouchEvent(event)
            }
        }
    }

    private fun addStrokePoint(event: MotionEvent) {
        val p = StrokeSample(
                event.eventTime, event.x, event.y,
                model.brush.size / 2, color = model.color
        )
        stroke.add(p)

        // invalidate changed part of image
        val img = artwork.selectedLayer?.image
        // Marks the sample's bounding square dirty. For example, radius 10 at (100, 50) covers
        // 90,40 to 110,60.
        img?.markDirty(
                RectF(
                        p.x - p.radius,
                        p.y - p.radius,
                        p.x + p.radius,
                        p.y + p.radius
                )
        )

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(artwork.bgColor)

        for (layer in artwork.layers) {
            layer.draw(canvas)

            if (artwork.selectedLayer == layer) {
                strokeRenderer.render(canvas)
            }
        }
    }
}
