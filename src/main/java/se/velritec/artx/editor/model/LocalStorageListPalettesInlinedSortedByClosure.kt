package se.velritec.artx.editor.model

import kotlin.comparisons.compareValues

class LocalStorageListPalettesInlinedSortedByClosure : Comparator<Palette> {
    override fun compare(p1: Palette, p2: Palette): Int =
        compareValues(p1.createdDate, p2.createdDate)
}
