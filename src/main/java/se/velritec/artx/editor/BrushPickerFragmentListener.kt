/*
 * Hosts implement both; BrushPickerFragment forwards settings requests through onBrushSettings.
 */
package se.velritec.artx.editor

import se.velritec.artx.editor.model.Brush

interface BrushPickerFragmentListener {
    fun onBrushPickerClose()
    fun onBrushSettings(brush: Brush)
}
