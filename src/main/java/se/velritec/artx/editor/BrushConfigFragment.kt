package se.velritec.artx.editor

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import se.velritec.artx.R
import se.velritec.artx.databinding.FragmentBrushConfigBinding
import se.velritec.artx.editor.model.Artwork
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.StrokeSample
import se.velritec.artx.gl.GLCanvasView
import kotlin.math.sin

/** Edits a brush's attributes with a live preview stroke; saves, restores or deletes the brush. */
class BrushConfigFragment : Fragment() {
    internal lateinit var binding: FragmentBrushConfigBinding
    internal val viewModel: BrushViewModel by activityViewModels()
    lateinit var model: Model
    lateinit var canvasView: GLCanvasView
    lateinit var brush: Brush
    private var onDelete: ((String) -> Unit)? = null

    fun setOnDelete(onDelete: (String) -> Unit) {
        this.onDelete = onDelete
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBrushConfigBinding.inflate(inflater, container, false)
        binding.toolbar.menu.add(0, SAVE, 0, R.string.brush_save)
        binding.toolbar.menu.add(0, RESTORE, 0, R.string.brush_restore)
        binding.toolbar.menu.add(0, DELETE, 0, R.string.brush_delete)
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                SAVE -> viewModel.save(brush)
                RESTORE -> viewModel.restore(brush.id)
                DELETE -> onDelete?.invoke(brush.id)
            }
            true
        }
        binding.brushStrokeArea.viewTreeObserver.addOnGlobalLayoutListener(
                SetUpPreviewOnLayout(this, binding.brushStrokeArea))
        if (viewModel.brushes.value == null) viewModel.loadAll()
        return binding.root
    }

    fun initPreview() {
        model.artwork.layers.add(Layer(1, model.artwork.width, model.artwork.height))
        model.artwork.selectedIndex = 0
    }

    /** Shows the brush's attributes, each with a slider. */
    fun update() {
        binding.toolbar.title = brush.name
        binding.attributes.removeAllViews()
        addAttribute(R.string.brush_size, brush.size, 1f, 200f, "%.0f px") { brush.size = it }
        addAttribute(R.string.brush_spacing, brush.spacing, 0.01f, 1f, "%.0f%%") { brush.spacing = it }
        addAttribute(R.string.brush_opacity, brush.opacity, 0f, 1f, "%.0f%%") { brush.opacity = it }
        addAttribute(R.string.brush_flow, brush.flow, 0f, 1f, "%.0f%%") { brush.flow = it }
        addAttribute(R.string.brush_scatter, brush.scatter, 0f, 2f, "%.0f%%") { brush.scatter = it }
        addAttribute(R.string.brush_size_jitter, brush.sizeJitter, 0f, 1f, "%.0f%%") { brush.sizeJitter = it }
        addAttribute(R.string.brush_flow_jitter, brush.flowJitter, 0f, 1f, "%.0f%%") { brush.flowJitter = it }
        addAttribute(R.string.brush_angle_jitter, brush.angleJitter, 0f, 1f, "%.0f%%") { brush.angleJitter = it }
        addAttribute(R.string.brush_hue_shift, brush.hueShiftVelocity, 0f, 1f, "%.2f") { brush.hueShiftVelocity = it }
        addAttribute(R.string.brush_saturation_shift, brush.saturationShiftAmount, 0f, 1f, "%.2f") { brush.saturationShiftAmount = it }
        addAttribute(R.string.brush_brightness_shift, brush.brightnessShiftAmount, 0f, 1f, "%.2f") { brush.brightnessShiftAmount = it }
    }

    private fun addAttribute(nameResId: Int, value: Float, min: Float, max: Float, format: String, setter: (Float) -> Unit) {
        val valueText = AttributeValueText(format)
        val label = TextView(context).apply { text = getString(nameResId) }
        val valueView = TextView(context).apply { text = valueText(value) }
        val slider = SeekBar(context).apply {
            this.max = STEPS
            progress = ((value - min) / (max - min) * STEPS).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val newValue = min + (max - min) * progress / STEPS
                    setter(newValue)
                    valueView.text = valueText(newValue)
                    updatePreview()
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        binding.attributes.addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(slider, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f))
            addView(valueView)
        })
    }

    /** Draws a sample stroke across the preview with the brush and colour. */
    fun updatePreview() {
        val stroke = canvasView.stroke
        val width = model.artwork.width.toFloat()
        val height = model.artwork.height.toFloat()
        val margin = brush.size
        canvasView.queueEvent {
            stroke.brush = brush
            stroke.color = model.color
            stroke.reset()
            for (i in 0..PREVIEW_SAMPLES) {
                val t = i.toFloat() / PREVIEW_SAMPLES
                stroke.add(StrokeSample(i * 10L, margin + t * (width - 2 * margin),
                        height / 2 + sin(t * 2 * Math.PI).toFloat() * (height / 2 - margin), 1f, model.color))
            }
            stroke.finish()
            canvasView.requestRender()
        }
    }

    /** Only the user's own brushes can be saved or deleted; presets can be tried out and restored. */
    fun updateMenu() {
        binding.toolbar.menu.findItem(SAVE).isVisible = !brush.readOnly
        binding.toolbar.menu.findItem(DELETE).isVisible = !brush.readOnly
    }

    companion object {
        private const val SAVE = 1
        private const val RESTORE = 2
        private const val DELETE = 3
        private const val STEPS = 100
        private const val PREVIEW_SAMPLES = 40
    }
}

internal class SetUpPreviewOnLayout(private val fragment: BrushConfigFragment,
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

internal class AttributeValueText(private val format: String) : (Float) -> String {

    override fun invoke(value: Float): String {
        // A format containing "%%" shows the value as a percentage
        return String.format(format, if (format.contains("%%")) value * 100 else value)
    }
}
