/*
 * Callbacks through which BrushAdapter reports row taps and settings taps.
 */
package se.velritec.artx.editor

import se.velritec.artx.editor.model.Brush

interface BrushAdapterListener {
    fun onBrushSelected(brush: Brush)
    fun onBrushSettings(brush: Brush)
}
