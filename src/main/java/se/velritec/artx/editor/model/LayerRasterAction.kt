/*
 * An undoable edit to a rectangle of a layer that keeps the other version of those pixels in a
 * buffer. The buffer copies the region when the action is built, so it must be built before the
 * edit is painted. The first execute only records that it ran. Every later execute or undo swaps
 * buffer and layer pixels and marks those tiles dirty.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import se.velritec.artx.utils.rect

class LayerRasterAction(
    private val targetLayer: Layer,
    private val bounds: Rect
) : Action {

    private val buffer: Bitmap = Bitmap.createBitmap(
        targetLayer.bitmap, bounds.left, bounds.top, bounds.width(), bounds.height()
    ).copy(targetLayer.bitmap.config, true)
    private val bufferCanvas = Canvas(buffer)
    private var executed = false

    init {
        require(!bounds.isEmpty) { "Empty stroke bounds: $bounds" }
    }

    override fun execute() {
        if (executed) {
            swap()
        }
        executed = true
    }

    override fun undo() {
        swap()
    }

    private fun swap() {
        // swap image pixels and buffer pixels
        val temp = buffer.copy(buffer.config, false).also {
            buffer.eraseColor(0)
        }
        targetLayer.copy(bounds, bufferCanvas, buffer.rect)
        targetLayer.replace(PointF(bounds.left.toFloat(), bounds.top.toFloat()), temp)
        targetLayer.image.markDirty(RectF(bounds))
    }

    override val sizeBytes: Int
        get() = buffer.allocationByteCount
}
