package se.velritec.artx.editor

import android.graphics.Color
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import se.velritec.artx.editor.model.Artwork
import se.velritec.artx.editor.model.Model
import se.velritec.artx.gl.GLCanvasView

class BrushConfigFragmentOnCreateViewClosure3 internal constructor(private val fragment: BrushConfigFragment,
                                                                   private val canvasContainer: FrameLayout): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        canvasContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val width = canvasContainer.width
        val height = canvasContainer.height
        fragment.model = Model(Artwork(width, height))
        fragment.model.artwork.bgColor = Color.TRANSPARENT
        fragment.canvasView = GLCanvasView(fragment.context!!, fragment.model)
        fragment.canvasView.isZoomEnabled = false
        fragment.initPreview()
        canvasContainer.addView(fragment.canvasView)
        fragment.binding.colorTool.palette = fragment.model.palette
        fragment.binding.colorTool.selectedColor = fragment.model.color
        fragment.binding.colorTool.onChange = {
            fragment.viewModel.setColor(it)
        }
        fragment.brush = fragment.model.brush
        fragment.arguments?.getString("item_id")?.let {
            fragment.viewModel.brushes.observe(fragment.viewLifecycleOwner) { brushes ->
                brushes.find { brush -> brush.id == it }?.let { brush -> fragment.model.brush = brush }
                fragment.brush = fragment.model.brush
                fragment.update()
                fragment.updatePreview()
                fragment.updateMenu()
            }
            fragment.viewModel.color.observe(fragment.viewLifecycleOwner) { color ->
                fragment.model.color = color
                fragment.binding.colorTool.selectedColor = color
                fragment.updatePreview()
            }
        } ?: run {
            fragment.update()
            fragment.updatePreview()
        }
    }
}
