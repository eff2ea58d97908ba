/*
 * Runs the drawing editor around a Model that EditorViewModel loads from an artwork id or an image
 * URI, or creates blank. Once that model arrives, onLoaded adds the GL canvas view and wires up
 * the layer tool. Artwork edits are passed to model.history.executeEdit as lambdas or as the small
 * function classes below. SaveOnHistoryChange observes that history, refreshes the views and saves
 * through LocalStorage. The helper classes hold the activity and work on its binding, model and
 * glCanvasView directly, and the pickers are fragments in one container, told apart by tag.
 */
package se.velritec.artx.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import java.util.Observable
import java.util.Observer
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import se.velritec.artx.R
import se.velritec.artx.R.drawable
import se.velritec.artx.R.string
import se.velritec.artx.ThemedActivityNoActionBar
import se.velritec.artx.databinding.ActivityEditorBinding
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.BrushDeleted
import se.velritec.artx.editor.model.BrushSaved
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.addImage
import se.velritec.artx.editor.model.makeBrushPresets
import se.velritec.artx.gl.GLCanvasView
import se.velritec.artx.utils.Bitmaps

/** The drawing editor: a layered canvas with brushes, colours, layers and undo, saved on every change. */
class EditorActivity : ThemedActivityNoActionBar(), ColorPickerFragmentListener, BrushPickerFragmentListener {
    internal lateinit var binding: ActivityEditorBinding
    /**
     * Set only in onLoaded; code that may run before loading checks ::model.isInitialized.
     */
    lateinit var model: Model
    var glCanvasView: GLCanvasView? = null
    /**
     * Non-null exactly while the debug overlay is shown; updateStatusText does nothing while it is
     * null.
     */
    var debugView: DebugOverlayView? = null
    private val viewModel: EditorViewModel by viewModels()
    private val brushViewModel: BrushViewModel by viewModels()
    /**
     * A new Timer is made in each onStart and cancelled in onStop, because a cancelled Timer
     * cannot be scheduled again.
     */
    private var timer: Timer? = null
    /**
     * Registered as a field so it exists before the activity starts, as result registration
     * requires; a null uri, returned when nothing is picked, is ignored.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { insertImage(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.menuBtn.setOnClickListener(ShowEditorMenu(this))
        binding.undoBtn.setOnClickListener { if (model.history.canUndo) model.history.undo() }
        binding.redoBtn.setOnClickListener { if (model.history.canRedo) model.history.redo() }
        binding.brushBtn.setOnClickListener { showPicker(BrushPickerFragment.newInstance().also { it.listener = this }, BRUSHES) }
        binding.colorBtn.setOnClickListener {
            showPicker(ColorPickerFragment.newInstance().also { it.selectedColor = model.color; it.listener = this }, COLORS)
        }
        binding.eraserBtn.setOnClickListener {
            model.eraserMode = !model.eraserMode
            update()
        }
        binding.transformDone.setOnClickListener {
            glCanvasView?.layerTransformMode = false
            update()
        }

        // Each time the brush list loads, the stored brush id is selected again, so the selection
        // refers to the fresh list; with no stored id nothing is selected.
        brushViewModel.brushes.observe(this) { LocalStorage.instance.getSelectedBrushId()?.let { brushViewModel.select(it) } }
        // The brushes can resolve before or after the model; if the model has not loaded yet,
        // onLoaded copies selectedBrush.value instead.
        brushViewModel.selectedBrush.observe(this) { brush ->
            if (::model.isInitialized) model.brush = brush
        }
        brushViewModel.loadAll()
        EventBus.getDefault().register(this)

        // A null model finishes the activity, and once model is set later values are ignored.
        // After recreation the new instance starts without a model, and LiveData gives the new
        // observer the current value, so onLoaded runs again with the same model.
        viewModel.model.observe(this) { model -> if (model == null) finish() else if (!::model.isInitialized) onLoaded(model) }
        // Loads only when the view model holds no model yet, so a recreated activity reuses the
        // model instead of loading it again.
        if (viewModel.model.value == null) {
            val data = intent.data
            // An artwork_id extra wins over a data URI. With neither, a blank artwork is made,
            // 1024 by 1024 unless width and height extras say otherwise.
            when {
                intent.hasExtra("artwork_id") -> viewModel.loadArt(intent.getIntExtra("artwork_id", -1))
                data != null -> viewModel.loadImage(data, intent.getStringExtra("collab_id"), intent.getStringExtra("parent_id"))
                else -> viewModel.createArt(intent.getIntExtra("width", 1024), intent.getIntExtra("height", 1024))
            }
        }
    }

    private fun onLoaded(model: Model) {
        this.model = model
        LocalStorage.instance.getSelectedColor()?.let { model.color = it }
        brushViewModel.selectedBrush.value?.let { model.brush = it }
        // Selects index 0 when nothing is selected but layers exist; with no layers the index
        // stays -1.
        if (model.artwork.selectedIndex == -1 && model.artwork.layers.isNotEmpty()) model.artwork.selectedIndex = 0
        // Inserted at child index 0 so it is drawn beneath the container's other children,
        // including a debug overlay added later.
        glCanvasView = GLCanvasView(this, model).also { binding.canvasContainer.addView(it, 0) }
        // Posted rather than called now, so the zoom is reset after the new view has gone through
        // layout and has a size.
        binding.canvasContainer.post { glCanvasView?.resetZoom() }
        model.history.addObserver(SaveOnHistoryChange(this, model))
        binding.layerTool.model = model
        binding.layerTool.onNewLayer = ShowNewLayerMenu(this)
        binding.layerTool.onShowLayerMenu = ShowLayerMenu(this, model)
        update()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered here rather than in onStop, so brush events still arrive while another
        // activity covers this one.
        EventBus.getDefault().unregister(this)
        // the model outlives this activity: let go of its views
        if (::model.isInitialized) model.history.deleteObservers()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBrushSaved(event: BrushSaved) {
        brushViewModel.loadAll()
    }

    /** A deleted brush that was selected gives way to the first preset. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBrushDeleted(event: BrushDeleted) {
        if (LocalStorage.instance.getSelectedBrushId() == event.brushId) LocalStorage.instance.setSelectedBrushId(makeBrushPresets()[0].id)
        brushViewModel.loadAll()
    }

    override fun onStart() {
        super.onStart()
        // Fires at once and then every 1000 ms on the Timer's own thread.
        timer = Timer().apply { scheduleAtFixedRate(UpdateStatusTextTask(this@EditorActivity), 0, 1000) }
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

    fun update() {
        if (!::model.isInitialized) return
        binding.layerTool.update()
        binding.undoBtn.isEnabled = model.history.canUndo
        binding.redoBtn.isEnabled = model.history.canRedo
        binding.eraserBtn.isSelected = model.eraserMode
        binding.transformDone.visibility = if (glCanvasView?.layerTransformMode == true) View.VISIBLE else View.GONE
        glCanvasView?.requestRender()
        debugView?.invalidate()
        updateStatusText()
    }

    fun updateStatusText() {
        // Runs only while the debug overlay is on. With 59.6 fps, index 3, size 5 and saveTime 12,
        // the text reads 60 fps, action 3/5, saved in 12 ms, because %.0f rounds to a whole
        // number.
        if (debugView == null || !::model.isInitialized) return
        binding.debug.text = "%.0f fps, action %d/%d, saved in %d ms".format(glCanvasView?.getFps() ?: 0f,
                model.history.getIndex(), model.history.getSize(), model.artwork.saveTime)
    }

    fun showBackgroundPicker() {
        showPicker(ColorPickerFragment.newInstance().also { it.selectedColor = model.artwork.bgColor; it.listener = this }, BACKGROUND)
    }

    fun addNewLayer() {
        // The new layer goes just above the selected one and becomes selected. With [A, B] and
        // index 0 the result is [A, new, B] with index 1; with no layers and index -1 it lands at
        // 0.
        model.history.executeEdit {
            model.artwork.run {
                layers.add(selectedIndex + 1, Layer(nextLayerId(), width, height))
                selectedIndex += 1
            }
        }
    }

    fun addImage() = pickImage.launch("image/*")

    fun insertImage(uri: Uri) {
        // Decoded as a mutable bitmap. If openInputStream returns null or the data does not
        // decode, the chain yields null and nothing is added; use closes the stream once decoding
        // is done.
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inMutable = true }) }
                ?.let { bitmap -> model.history.executeEdit(AddImageLayer(bitmap, this)) }
    }

    /**
     * ShowLayerMenu calls this only after turning transform mode on, and update then shows the
     * Done button.
     */
    fun showTransformTool() = update()

    private fun showPicker(fragment: Fragment, tag: String) {
        closePickers()
        supportFragmentManager.beginTransaction().add(binding.pickerContainer.id, fragment, tag).commit()
    }

    private fun closePickers(): Boolean {
        val open = listOf(BACKGROUND, COLORS, BRUSHES).mapNotNull { supportFragmentManager.findFragmentByTag(it) }
        open.forEach { supportFragmentManager.beginTransaction().remove(it).commit() }
        return open.isNotEmpty()
    }

    override fun onBackPressed() {
        // Backing out of the background picker keeps its colour, which is applied as an edit
        // before the picker is removed.
        supportFragmentManager.findFragmentByTag(BACKGROUND)?.let { fragment ->
            model.history.executeEdit(ApplyBackgroundColor(fragment, this))
        }
        if (!closePickers()) super.onBackPressed()
    }

    override fun onColorPickerDone(color: Int) {
        // For the background picker, Done goes through onBackPressed, which applies the colour and
        // closes the picker; only brush colours are stored in LocalStorage.
        if (supportFragmentManager.findFragmentByTag(BACKGROUND) != null) {
            onBackPressed()
            return
        }
        model.color = color
        LocalStorage.instance.setSelectedColor(color)
        closePickers()
    }

    override fun onColorPickerCanceled() {
        closePickers()
    }

    override fun onBrushPickerClose() {
        closePickers()
    }

    override fun onBrushSettings(brush: Brush) {
        startActivity(Intent(this, BrushConfigActivity::class.java).putExtra("item_id", brush.id))
    }

    companion object {
        private const val BACKGROUND = "background"
        private const val COLORS = "colors"
        private const val BRUSHES = "brushes"
    }
}

internal class ShowEditorMenu(val activity: EditorActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        v.context.run {
            MenuView(this).also { menu ->
                activity.binding.editorBg.addView(menu)
                menu.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                // Clear replaces all layers with one blank layer of the artwork's size and selects
                // it, inside a single executeEdit call.
                menu.addMenuItem(drawable.ic_clear_24dp, string.clear) {
                    activity.model.history.executeEdit {
                        activity.model.artwork.run {
                            layers.clear()
                            layers.add(Layer(nextLayerId(), width, height,))
                            selectedIndex = 0
                        }
                    }
                    activity.update()
                }
                menu.addMenuItem(drawable.ic_zoom_out_24dp, string.reset_zoom) {
                    activity.glCanvasView?.resetZoom()
                    activity.update()
                }
                menu.addMenuItem(drawable.ic_palette_24dp, string.editor_background_color) {
                    activity.showBackgroundPicker()
                }
                (Color.alpha(activity.model.artwork.bgColor) == 255).run {
                    // The item is chosen when the menu is built: an opaque background (alpha 255)
                    // offers hide, and anything else offers show.
                    val resId = if (this) {
                        drawable.ic_visibility_off_18dp
                    } else {
                        drawable.ic_visibility_on_18dp
                    }
                    val descResId = if (this) {
                        string.editor_hide_background
                    } else {
                        string.editor_show_background
                    }
                    menu.addMenuItem(resId, activity.getString(descResId)) {
                        activity.model.history.executeEdit {
                            // Checked again at tap time. Hiding clears only the alpha byte and
                            // showing sets it to 255, so opaque red 0xFFFF0000 becomes 0x00FF0000
                            // and back again. A background with alpha 0x80 comes back as 255, not
                            // 0x80.
                            if (Color.alpha(activity.model.artwork.bgColor) == 255) {
                                activity.model.artwork.run { bgColor = bgColor and 0x00FFFFFF }
                            } else {
                                // The literal is a Long in Kotlin because it exceeds
                                // Int.MAX_VALUE; toInt turns it into the int with only the alpha
                                // bits set.
                                activity.model.artwork.run { bgColor = bgColor or 0xFF000000.toInt() }
                            }
                        }
                    }
                }
                menu.addMenuItem(drawable.ic_bug_report_24, string.editor_debug_overlay, ToggleDebugOverlay(this@ShowEditorMenu))
                menu.addMenuItem(drawable.ic_exit_to_app_24, string.exit) {
                    activity.run {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }
}

internal class ToggleDebugOverlay(private val listener: ShowEditorMenu) : () -> Unit {

    override fun invoke() {
        // The let block ends in an assignment and so yields Unit, not null, which leaves the elvis
        // branch for the case where debugView is null.
        listener.activity.debugView?.let { view ->
            listener.activity.binding.run {
                canvasContainer.removeView(view)
                debug.visibility = View.GONE
                listener.activity.debugView = null
            }
        } ?: run {
            listener.activity.run {
                DebugOverlayView(this, model).also {
                    // Added last, so it sits above the canvas view at index 0; update then fills
                    // in the status text, now that debugView is set.
                    binding.canvasContainer.addView(it)
                    debugView = it
                    binding.debug.visibility = View.VISIBLE
                    update()
                }
            }
        }
    }
}

internal class SaveOnHistoryChange(
    private val activity: EditorActivity,
    private val model: Model
) : Observer {

    override fun update(observable: Observable, arg: Any?) {
        activity.update()
        activity.binding.history.visibility = View.INVISIBLE
        // read the artwork here on the UI thread, which changes it; the files are written on the pool
        LocalStorage.instance.save(model.artwork)
        LocalStorage.instance.savePreviews(model.artwork)
    }
}

internal class ShowNewLayerMenu(private val activity: EditorActivity) : () -> Unit {

    override fun invoke() {
        MenuView(activity).also { menu ->
            activity.binding.editorBg.addView(menu)
            menu.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            menu.addMenuItem(R.drawable.ic_add_24dp, R.string.editor_layer_new_empty) { activity.addNewLayer() }
            menu.addMenuItem(R.drawable.ic_image_24dp, R.string.editor_layer_add_image) { activity.addImage() }
        }
    }
}

/**
 * Builds the menu for one layer. Move and delete act on the tapped layerIndex, while merge down
 * and rasterize act on the artwork's selected layer.
 */
internal class ShowLayerMenu(
    private val activity: EditorActivity,
    override val model: Model
) : (Int) -> Unit, MergeLayerHandler {
    override fun invoke(layerIndex: Int) {
        val menu = MenuView(activity)
        activity.binding.editorBg.addView(menu)
        menu.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        menu.addMenuItem(R.drawable.ic_transform_24, R.string.transform) {
            // Toggles transform mode; with no canvas view the comparison is false and the ?.
            // assignment does nothing.
            activity.glCanvasView?.layerTransformMode =
                activity.glCanvasView?.layerTransformMode == false
            if (activity.glCanvasView?.layerTransformMode == true)
                activity.showTransformTool()
        }

        // Merge down needs a layer below the selected one, so it is offered only for index 1 and
        // up.
        val mergeIndex: Int? = model.artwork.selectedIndex
            ?.takeIf { it > 0 }

        mergeIndex?.let { otherIndex ->
            menu.addMenuItem(R.drawable.ic_arrow_collapse_down, R.string.merge_down,
                MergeLayerDown(otherIndex, this, menu))
        }

        // Rasterize is offered only when the selected layer reports isTransformed. It draws that
        // layer into a new bitmap of the artwork's size and puts a new Layer with a fresh id in
        // its place.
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

        // Move up needs a layer above. The index is computed before removeAt runs: with [A, B, C]
        // and layerIndex 0, A is removed to leave [B, C] and reinserted at 1, giving [B, A, C]
        // with index 1 selected.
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

        // Move down mirrors move up: with [A, B, C] and layerIndex 2, C is removed and reinserted
        // at 1, giving [A, C, B].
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
                // The selection keeps its index unless that was the top layer. Deleting index 2 of
                // three leaves min(2, 1) = 1, and deleting the only layer leaves -1.
                model.artwork.selectedIndex = min(layerIndex, model.artwork.layers.size - 1)
            }
        }


    }
}

/**
 * selectedIndex is fixed when the menu is built, so the merge acts on the layer that was selected
 * at that moment.
 */
internal class MergeLayerDown(
    private val selectedIndex: Int,
    private val handler: MergeLayerHandler,
    private val menuView: MenuView
) : () -> Unit {

    override fun invoke() {
        handler.model.history.executeEdit {
            // Inside this block the artwork is the receiver and has its own selectedIndex, so this
            // class's index has to be qualified with this@MergeLayerDown.
            handler.model.artwork.run {
                val bitmap = Bitmaps.create(width, height)
                // The lower layer is painted first and the selected one on top of it. With [A, B,
                // C] and index 2, B then C are drawn, the list becomes [A, BC] and index 1 is
                // selected.
                Canvas(bitmap).also {
                    layers[this@MergeLayerDown.selectedIndex - 1].draw(it)
                    layers[this@MergeLayerDown.selectedIndex].draw(it)
                }
                handler.model.artwork.layers[this@MergeLayerDown.selectedIndex - 1] = Layer(nextLayerId(), bitmap)
                handler.model.artwork.layers.removeAt(this@MergeLayerDown.selectedIndex)
                handler.model.artwork.selectedIndex = this@MergeLayerDown.selectedIndex - 1
            }
        }
    }
}

/**
 * run is called on the Timer's background thread, so the view update is posted to the UI thread.
 */
internal class UpdateStatusTextTask(private val activity: EditorActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { activity.updateStatusText() }
    }
}

internal class AddImageLayer(
    private val bitmap: Bitmap,
    private val activity: EditorActivity
) : () -> Unit {

    override fun invoke() {
        activity.model.artwork.addImage(bitmap)
    }
}

internal class ApplyBackgroundColor(
    private val fragment: Fragment,
    private val activity: EditorActivity
) : () -> Unit {

    override fun invoke() {
        // The colour is read when executeEdit runs this, not when the object is made. The cast
        // holds because the private BACKGROUND tag is given only to a ColorPickerFragment, in
        // showBackgroundPicker.
        activity.model.artwork.bgColor = (fragment as ColorPickerFragment).selectedColor
    }
}
