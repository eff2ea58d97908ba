/*
 * Holds one editable raster layer: a bitmap plus position, rotation and scale that draw() turns
 * into a matrix. Saving and loading pixels goes through the tiled LayerImage. Its change
 * notifications are reposted on the main looper, so the layer's own observers always hear of saved
 * tiles on that thread.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import java.util.Observable

class Layer(val id: Int, val bitmap: Bitmap) : Observable() {

    var posX: Int = 0
    var posY: Int = 0
    var rotation: Float = 0f
    var width: Int = bitmap.width
    var height: Int = bitmap.height
    var scale: Float = 1f
    var visible: Boolean = true

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Tiles are 256 by 256, so a 1000 by 600 bitmap becomes a 4 by 3 tile grid.
     */
    val image = LayerImage(Size(bitmap.width, bitmap.height), Size(256, 256)).apply {
        // a new layer's pixels are not stored yet; loading its tiles clears this
        markDirty()
        // propagate changes up
        addObserver { _, _ ->
            handler.post {
                // setChanged is required, because Observable.notifyObservers does nothing unless
                // the changed flag is set.
                this@Layer.setChanged()
                this@Layer.notifyObservers()
            }
        }
    }

    private val paint: Paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    constructor(id: Int, width: Int, height: Int) : this(
        id, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    )

    /**
     * Uses width and height only and ignores scale and rotation; see isTransformed.
     */
    val rect: Rect
        get() = Rect(posX, posY, posX + width, posY + height)

    val transform: Matrix
        get() = Matrix().apply {
            postScale(scale, scale)
            postRotate(rotation)
            postTranslate(posX.toFloat(), posY.toFloat())
        }

    val isTransformed: Boolean
        get() = scale != 1f || rotation != 0f

    val sizeBytes: Int
        get() = bitmap.allocationByteCount

    fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, transform, paint)
    }

    fun load(tileReader: TileReader) {
        image.load(bitmap, tileReader)
    }

    fun save(tileWriter: TileWriter) {
        image.save(bitmap, tileWriter)
    }

    fun save(layerStore: LayerStore) {
        layerStore.saveImage(bitmap)
    }

    interface LayerStore {
        fun saveImage(bitmap: Bitmap)
    }

    fun copy(srcRect: Rect, canvas: Canvas, dstRect: Rect, paint: Paint? = null) {
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
    }

    fun replace(at: PointF, src: Bitmap) {
        // SRC mode overwrites the destination, including alpha, instead of blending src over the
        // existing pixels.
        Canvas(bitmap).drawBitmap(src, at.x, at.y, Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        })
    }
}
