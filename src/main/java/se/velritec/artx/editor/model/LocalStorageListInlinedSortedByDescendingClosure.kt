package se.velritec.artx.editor.model

import kotlin.comparisons.compareValues

class LocalStorageListInlinedSortedByDescendingClosure : Comparator<Artwork> {
    override fun compare(a1: Artwork, a2: Artwork): Int =
        compareValues(a2.meta.modifiedDate, a1.meta.modifiedDate)
}
