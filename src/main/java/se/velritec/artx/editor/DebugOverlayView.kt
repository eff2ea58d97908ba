package se.velritec.artx.editor

import android.content.Context
import android.graphics.Canvas
import android.view.View
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.selectedLayer

class DebugOverlayView(context: Context, private val model: Model) : View(context) {
	init {
		model.history.addObserver { _, _ -> invalidate() }
	}

	override fun onDraw(canvas: Canvas) {
		val canvasTransform = model.canvasTransform
		val restoreCount = canvas.save()
		canvas.concat(canvasTransform)
		try {
			val selectedLayer = model.artwork.selectedLayer
			selectedLayer?.image?.drawDirty(canvas)
		} finally {
			canvas.restoreToCount(restoreCount)
		}
	}
}
