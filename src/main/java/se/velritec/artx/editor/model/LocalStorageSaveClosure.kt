package se.velritec.artx.editor.model

import android.graphics.Bitmap
import kotlin.Pair

class LocalStorageSaveClosure internal constructor(
    private val tiles: ArrayList<Pair<TileSpec, Bitmap>>
    
) : TileWriter {
    override fun write(tile: TileSpec, bitmap: Bitmap) {
        // keep an immutable copy of mutable bitmaps
        if (bitmap.isMutable) {
            tiles.add(Pair(tile, bitmap.copy(bitmap.config, false)))
        } else {
            tiles.add(Pair(tile, bitmap))
        }
    }
}
