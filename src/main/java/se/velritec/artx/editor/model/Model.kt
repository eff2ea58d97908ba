/*
 * Holds the editor's shared state: the artwork, its action history, the active palette and color,
 * the canvas transform, the brush, eraser mode and a stroke layer sized to the artwork.
 */
package se.velritec.artx.editor.model

import android.graphics.Matrix
import java.util.Observable

data class Model(
    val artwork: Artwork,
) : Observable() {

    val history = ActionHistory(artwork)

    val palette = Palette.classic
    var color = palette.defaultColor
    var canvasTransform = Matrix()
    var brush = Brush("marker")
    var eraserMode = false

    val strokeLayer = Layer(0, artwork.width, artwork.height)

    /**
     * java.util.Observable only notifies observers while its changed flag is set, so setChanged
     * must run first.
     */
    fun notifyChanged() {
        setChanged(); notifyObservers()
    }
}
