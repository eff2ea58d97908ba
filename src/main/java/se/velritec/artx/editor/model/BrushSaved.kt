/*
 * Immutable value holding one brush identifier string, with value-based equality.
 */
package se.velritec.artx.editor.model

data class BrushSaved(val brushId: String)
