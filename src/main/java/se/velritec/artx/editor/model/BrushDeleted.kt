/*
 * Holds just the id of a brush that was deleted.
 */
package se.velritec.artx.editor.model

data class BrushDeleted(val brushId: String)
