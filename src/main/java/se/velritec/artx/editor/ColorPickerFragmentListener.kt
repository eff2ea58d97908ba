/*
 * Callback interface a colour picker reports to, with a colour or cancellation.
 */
package se.velritec.artx.editor

interface ColorPickerFragmentListener {
    fun onColorPickerDone(color: Int)
    fun onColorPickerCanceled()
}
