/*
 * Immutable record holding one artwork id, compared by value.
 */
package se.velritec.artx.editor.model

data class ArtworkSaved(
    val artworkId: Int
)
