/*
 * Immutable value wrapping one Brush, with data-class equality and copy.
 */
package se.velritec.artx.editor.model

data class BrushSelected(val brush: Brush)
