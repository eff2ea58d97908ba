/*
 * Holds an artwork's size, background colour, ordered layers and selected layer index, with
 * extensions to draw it, snapshot and restore that state, and insert an image as a new centred
 * layer. A selectedIndex of -1 means no layer is selected. save copies the list but keeps the same
 * Layer objects, so restore brings back order, selection and colour, while changes made inside a
 * layer stay.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.Date

class Artwork(
    val width: Int,
    val height: Int
) {
    var meta: Meta = Meta(
        -1,
        "Artwork",
        Date(),
        Date()
    )

    @ColorInt
    var bgColor: Int = Color.WHITE
    val layers = mutableListOf<Layer>()
    var selectedIndex: Int = -1
        set(value) {
            field = value
        }

    var saveTime: Long = 0
    var actionCount = 0
    var actionIndex = 0

    fun nextLayerId(): Int {
        // The new id is one more than the current maximum, or 1 for no layers; e.g. ids 2 and 5
        // give 6.
        return (layers.maxByOrNull { it.id }?.id ?: 0) + 1
    }

    data class Meta(
        val id: Int,
        val name: String,
        val createdDate: Date,
        val modifiedDate: Date,
        val collabId: String? = null,
        val parentId: String? = null
    )

    data class State(
        internal val layers: List<Layer>,
        internal val selectedIndex: Int,
        @ColorInt internal val bgColor: Int
    )
}

val Artwork.selectedLayer: Layer?
    get() = if (selectedIndex == -1) null else layers[selectedIndex]

fun Artwork.render(canvas: Canvas) {
    canvas.drawColor(bgColor)
    for (layer in layers) {
        if (layer.visible) {
            layer.draw(canvas)
        }
    }
}

fun Artwork.save() : Artwork.State {
    return Artwork.State(
        layers.toList(),
        selectedIndex,
        bgColor
    )
}

fun Artwork.restore(state: Artwork.State) {
    layers.clear()
    layers.addAll(state.layers)
    selectedIndex = state.selectedIndex
    bgColor = state.bgColor
}

fun Artwork.addImage(bitmap: Bitmap) {
    // The image goes just after the selected layer, or at the end when nothing is selected; e.g.
    // selection 1 inserts at index 2.
    val index = if (selectedIndex != -1) selectedIndex + 1 else layers.size
    // Center the new layer on the artwork
    val newLayer = Layer(nextLayerId(), bitmap).apply {
        posX = (this@addImage.width - this.width) / 2
        posY = (this@addImage.height - this.height) / 2
    }
    layers.add(index, newLayer)
    selectedIndex = index
}
