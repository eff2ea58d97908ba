/*
 * Wraps a mutable list of items of any element type.
 */
package se.velritec.artx.model

data class PagedItems<T>(
    val items: MutableList<T>
)
