/*
 * Tracks which fixed-size tiles of a layer bitmap differ from stored tiles, and moves pixels
 * between the bitmap and a tile reader or writer. markDirty flags the tiles under an edited area.
 * save writes only flagged tiles, records them as written and notifies observers at most once.
 * load rebuilds the whole bitmap from stored tiles and clears every dirty flag. drawDirty shows
 * both flag sets as an overlay. The grid size is fixed at construction from the given size.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import java.util.Observable
import se.velritec.artx.utils.Bitmaps
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class LayerImage(size: Size, private val tileSize: Size) : Observable() {

    /**
     * This is ceiling division: a width of 1000 with 256-pixel tiles gives 4 columns, the last one
     * only partly covered.
     */
    private val tileCountX = (size.width + tileSize.width - 1) / tileSize.width
    private val tileCountY = (size.height + tileSize.height - 1) / tileSize.height
    /**
     * Indexed as [row][column].
     */
    private val dirtyTiles = Array(tileCountY) { BooleanArray(tileCountX) }
    private val writtenTiles = Array(tileCountY) { BooleanArray(tileCountX) }
    private val canvas = Canvas()

    fun markDirty(bounds: RectF? = null) {
        if (bounds == null) {
            dirtyTiles.forEach { it.fill(true) }
        } else {
            // Example for columns: left 300.5 and right 520 give colMin 1 and colMax 520/256+1 =
            // 3, so columns 1 and 2 are marked. Clamping keeps the ranges inside the grid, and
            // bounds wholly outside give an empty range.
            val colMin = min(tileCountX, max(0, floor(bounds.left).toInt() / tileSize.width))
            val rowMin = min(tileCountY, max(0, floor(bounds.top).toInt() / tileSize.height))
            val colMax = min(tileCountX, max(0, ceil(bounds.right).toInt() / tileSize.width + 1))
            val rowMax = min(tileCountY, max(0, ceil(bounds.bottom).toInt() / tileSize.height + 1))
            // fill's end index is exclusive, which is why the max values above add 1.
            dirtyTiles.slice(rowMin until rowMax).forEach { it.fill(true, colMin, colMax) }
        }
    }

    fun clearDirty() {
        dirtyTiles.forEach { it.fill(false, 0, tileCountX) }
    }

    fun drawDirty(canvas: Canvas) {
        val paint = Paint().apply {
            isAntiAlias = true
            color = 0x80800000.toInt()
            style = Paint.Style.FILL
        }
        for (i in 0 until tileCountY) {
            for (j in 0 until tileCountX) {
                if (dirtyTiles[i][j] || writtenTiles[i][j]) {
                    // Red means the tile has changes not yet saved, and red wins if both flags are
                    // set. Green means the last save wrote the tile.
                    paint.color = if (dirtyTiles[i][j]) 0x40ff0000 else 0x4000ff00
                    val left = j * tileSize.width
                    val top = i * tileSize.height
                    val tileRect = Rect(left, top, left + tileSize.width, top + tileSize.height)
                    canvas.drawRect(tileRect, paint)
                }
            }
        }
    }

    fun load(bitmap: Bitmap, tileReader: TileReader) {
        // The shared canvas is retargeted at the caller's bitmap on every load.
        canvas.setBitmap(bitmap)
        val tilePaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        }
        val erasePaint = Paint().apply {
            // With the default opaque paint, DST_OUT clears a tile with no stored data to
            // transparent. Without it, stale pixels would stay.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        for (i in 0 until tileCountY) {
            for (j in 0 until tileCountX) {
                val left = (j * tileSize.width).toFloat()
                val top = (i * tileSize.height).toFloat()
                // TileSpec takes the column first, then the row.
                val tile = tileReader.load(TileSpec(j, i))
                if (tile != null) {
                    canvas.drawBitmap(tile, left, top, tilePaint)
                } else {
                    canvas.drawRect(left, top, left + tileSize.width.toFloat(), top + tileSize.height.toFloat(), erasePaint)
                }
            }
        }
        dirtyTiles.forEach { it.fill(false, 0, tileCountX) }
    }

    fun save(bitmap: Bitmap, tileWriter: TileWriter) {
        // Reset so that writtenTiles reflects only this save.
        writtenTiles.forEach { it.fill(false) }
        var changed = false
        for (i in 0 until tileCountY) {
            for (j in 0 until tileCountX) {
                if (dirtyTiles[i][j]) {
                    saveTile(bitmap, i, j, tileWriter)
                    dirtyTiles[i][j] = false
                    writtenTiles[i][j] = true
                    changed = true
                }
            }
        }
        if (changed) {
            setChanged()
            notifyObservers()
        }
    }

    private fun saveTile(bitmap: Bitmap, tileRow: Int, tileColumn: Int, tileWriter: TileWriter) {
        val left = tileColumn * tileSize.width
        val top = tileRow * tileSize.height
        val tile = Bitmaps.create(tileSize.width, tileSize.height)
        val offset = Matrix().apply {
            // The negative shift puts bitmap pixel (left, top) at the tile's origin. For edge
            // tiles, only the part inside the bitmap is copied.
            setTranslate(-left.toFloat(), -top.toFloat())
        }
        Canvas(tile).drawBitmap(bitmap, offset, null)
        tileWriter.write(TileSpec(tileColumn, tileRow), tile)
    }
}
