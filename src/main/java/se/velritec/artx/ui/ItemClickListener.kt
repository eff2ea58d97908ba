/*
 * Callback for a click on a list item of type T.
 */
package se.velritec.artx.ui

interface ItemClickListener<T> {
  fun onItemClicked(item: T)
}
