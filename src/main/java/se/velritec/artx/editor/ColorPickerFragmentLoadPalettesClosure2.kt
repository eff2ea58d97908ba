package se.velritec.artx.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the stored palettes and hands them to the palette tab on the main thread.
internal class ColorPickerFragmentLoadPalettesClosure2(
    private val fragment: ColorPickerFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val palettes = fragment.paletteStorage.listPalettes()
        withContext(Dispatchers.Main) {
            fragment.binding.paletteTab.palettes = palettes.toMutableList()
        }
    }
}
