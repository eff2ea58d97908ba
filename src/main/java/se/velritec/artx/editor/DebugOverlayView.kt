/*
 * Redraws whenever the model's history notifies its observers, drawing the selected layer image's
 * drawDirty output mapped through the model's canvas transform.
 */
package se.velritec.artx.editor

import android.content.Context
import android.graphics.Canvas
import android.view.View
import java.util.Observer
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.selectedLayer

class DebugOverlayView(context: Context, private val model: Model) : View(context) {
	private val observer = Observer { _, _ -> invalidate() }

	init {
		model.history.addObserver(observer)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Unregistering keeps the history from holding on to this view after it leaves the window.
		model.history.deleteObserver(observer)
	}

	override fun onDraw(canvas: Canvas) {
		val canvasTransform = model.canvasTransform
		val restoreCount = canvas.save()
		canvas.concat(canvasTransform)
		try {
			val selectedLayer = model.artwork.selectedLayer
			selectedLayer?.image?.drawDirty(canvas)
		} finally {
			// Restored in finally so the transform is undone even if drawing throws.
			canvas.restoreToCount(restoreCount)
		}
	}
}
