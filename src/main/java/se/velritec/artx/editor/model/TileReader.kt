/*
 * Loads the bitmap of one layer tile; the result may be null.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap

interface TileReader {
    fun load(tile: TileSpec): Bitmap?
}
