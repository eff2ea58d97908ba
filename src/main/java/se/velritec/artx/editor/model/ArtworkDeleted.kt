/*
 * Immutable record holding a single artwork id, compared by value.
 */
package se.velritec.artx.editor.model

data class ArtworkDeleted(
    val artworkId: Int
)
