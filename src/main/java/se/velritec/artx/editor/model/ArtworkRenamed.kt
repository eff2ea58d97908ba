/*
 * Immutable record pairing an artwork id with a new name.
 */
package se.velritec.artx.editor.model

data class ArtworkRenamed(
    val artworkId: Int,
    val newName: String
)
