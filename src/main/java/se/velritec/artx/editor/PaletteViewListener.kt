/*
 * Callbacks by which a PaletteView reports swatch taps, edits and menu choices to its owner.
 */
package se.velritec.artx.editor

import se.velritec.artx.editor.model.Palette

interface PaletteViewListener {
    fun onPaletteColorSelected(color: Int)
    fun onPaletteChanged(palette: Palette)
    fun onPaletteCopy(palette: Palette)
    fun onPaletteShare(palette: Palette)
    fun onPaletteDelete(palette: Palette)
}
