/*
 * Immutable record pairing an artwork id with a thumbnail bitmap.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap

data class ArtworkThumbCreated(
    val artworkId: Int,
    val thumb: Bitmap
)
