package se.velritec.artx.editor

import android.graphics.Canvas
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.utils.Bitmaps

internal class EditorActivityOnLoadedSpecialInlinedLetLambda3x1(
    private val selectedIndex: Int,
    private val handler: MergeLayerHandler,
    private val menuView: MenuView
) : () -> Unit {

    override fun invoke() {
        handler.model.history.executeEdit {
            handler.model.artwork.run {
                val bitmap = Bitmaps.create(width, height)
                Canvas(bitmap).also {
                    layers[this@EditorActivityOnLoadedSpecialInlinedLetLambda3x1.selectedIndex - 1].draw(it)
                    layers[this@EditorActivityOnLoadedSpecialInlinedLetLambda3x1.selectedIndex].draw(it)
                }
                handler.model.artwork.layers[this@EditorActivityOnLoadedSpecialInlinedLetLambda3x1.selectedIndex - 1] = Layer(nextLayerId(), bitmap)
                handler.model.artwork.layers.removeAt(this@EditorActivityOnLoadedSpecialInlinedLetLambda3x1.selectedIndex)
                handler.model.artwork.selectedIndex = this@EditorActivityOnLoadedSpecialInlinedLetLambda3x1.selectedIndex - 1
            }
        }
    }
}
