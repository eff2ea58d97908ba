/*
 * Immutable record pairing an artwork id with a preview bitmap.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap

data class ArtworkPreviewCreated(
    val artworkId: Int,
    val preview: Bitmap
)
