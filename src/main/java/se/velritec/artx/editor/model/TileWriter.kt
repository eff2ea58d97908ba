/*
 * Stores the bitmap of one layer tile, given by its TileSpec.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap

interface TileWriter {
    fun write(tile: TileSpec, bitmap: Bitmap)
}
