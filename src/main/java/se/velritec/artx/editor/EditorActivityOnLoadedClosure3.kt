package se.velritec.artx.editor

import android.graphics.Canvas
import androidx.constraintlayout.widget.ConstraintLayout
import se.velritec.artx.R
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.Model
import se.velritec.artx.utils.Bitmaps
import kotlin.math.min

internal class EditorActivityOnLoadedClosure3(
    private val activity: EditorActivity,
    override val model: Model
) : (Int) -> Unit, MergeLayerHandler {
    override fun invoke(layerIndex: Int) {
        val menu = MenuView(activity)
        activity.binding.editorBg.addView(menu)
        menu.layoutParams = ConstraintLayout.LayoutParams(-1, -1)

        menu.addMenuItem(R.drawable.ic_transform_24, R.string.transform) {
            activity.glCanvasView?.layerTransformMode =
                activity.glCanvasView?.layerTransformMode == false
            if (activity.glCanvasView?.layerTransformMode == true)
                activity.showTransformTool()
        }

        val hasLayerAbove: Int? = model.artwork.selectedIndex
            ?.takeIf { it > 0 }

        hasLayerAbove?.let { otherIndex ->
            menu.addMenuItem(R.drawable.ic_arrow_collapse_down, R.string.merge_down,
                EditorActivityOnLoadedSpecialInlinedLetLambda3x1(otherIndex, this, menu))
        }

        model.artwork.selectedIndex
            ?.takeIf { it >= 0 }
            ?.let { selectedIndex ->
                if (model.artwork.layers[selectedIndex].isTransformed)
                menu.addMenuItem(R.drawable.ic_dehaze_24, R.string.rasterize) {
                    model.history.executeEdit {
                        val w = model.artwork.width
                        val h = model.artwork.height
                        val bmp = Bitmaps.create(w, h)
                        model.artwork.layers[selectedIndex].draw(Canvas(bmp))
                        model.artwork.layers[selectedIndex] =
                            Layer(model.artwork.nextLayerId(), bmp)
                    }
                }
            }

        if (layerIndex < model.artwork.layers.size - 1) {
            menu.addMenuItem(R.drawable.ic_arrow_up_24, R.string.move_up) {
                model.history.executeEdit {
                    model.artwork.layers.add(
                        layerIndex + 1,
                        model.artwork.layers.removeAt(layerIndex)
                    )
                    model.artwork.selectedIndex = layerIndex + 1
                }
            }
        }

        if (layerIndex > 0) {
            menu.addMenuItem(R.drawable.ic_arrow_down_24, R.string.move_down) {
                model.history.executeEdit {
                    model.artwork.layers.add(
                        layerIndex - 1,
                        model.artwork.layers.removeAt(layerIndex)
                    )
                    model.artwork.selectedIndex = layerIndex - 1
                }
            }
        }

        menu.addMenuItem(R.drawable.ic_clear_24dp, R.string.delete) {
            model.history.executeEdit {
                model.artwork.layers.removeAt(layerIndex)
                model.artwork.selectedIndex = min(layerIndex, model.artwork.layers.size - 1)
            }
        }


    }
}
