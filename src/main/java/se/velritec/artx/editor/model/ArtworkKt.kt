@file:JvmName("ArtworkKt")

package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.Canvas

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
    val index = if (selectedIndex != -1) selectedIndex + 1 else layers.size
    // Center the new layer on the artwork
    val newLayer = Layer(nextLayerId(), bitmap).apply {
        posX = (this@addImage.width - this.width) / 2
        posY = (this@addImage.height - this.height) / 2
    }
    layers.add(index, newLayer)
    selectedIndex = index
}
