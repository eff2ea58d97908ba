/*
 * Persistence contract for palettes, where deletion is keyed by palette id.
 */
package se.velritec.artx.editor.model

interface PaletteStorage {
    fun listPalettes(): List<Palette>
    fun save(palette: Palette)
    fun deletePalette(id: String)
}
