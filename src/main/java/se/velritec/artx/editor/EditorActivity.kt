package se.velritec.artx.editor

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import se.velritec.artx.ThemedActivityNoActionBar
import se.velritec.artx.databinding.ActivityEditorBinding
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.BrushDeleted
import se.velritec.artx.editor.model.BrushSaved
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.makeBrushPresets
import se.velritec.artx.gl.GLCanvasView

/** The drawing editor: a layered canvas with brushes, colours, layers and undo, saved on every change. */
class EditorActivity : ThemedActivityNoActionBar(), ColorPickerFragmentListener, BrushPickerFragmentListener {
    internal lateinit var binding: ActivityEditorBinding
    lateinit var model: Model
    var glCanvasView: GLCanvasView? = null
    var debugView: DebugOverlayView? = null
    private val viewModel: EditorViewModel by viewModels()
    private val brushViewModel: BrushViewModel by viewModels()
    private var timer: Timer? = null
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { insertImage(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.menuBtn.setOnClickListener(EditorActivityOnCreateClosure9(this))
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

        brushViewModel.brushes.observe(this) { LocalStorage.instance.getSelectedBrushId()?.let { brushViewModel.select(it) } }
        brushViewModel.selectedBrush.observe(this) { brush ->
            if (::model.isInitialized) model.brush = brush
        }
        brushViewModel.loadAll()
        EventBus.getDefault().register(this)

        viewModel.model.observe(this) { model -> if (model == null) finish() else if (!::model.isInitialized) onLoaded(model) }
        if (viewModel.model.value == null) {
            val data = intent.data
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
        if (model.artwork.selectedIndex == -1 && model.artwork.layers.isNotEmpty()) model.artwork.selectedIndex = 0
        glCanvasView = GLCanvasView(this, model).also { binding.canvasContainer.addView(it, 0) }
        binding.canvasContainer.post { glCanvasView?.resetZoom() }
        model.history.addObserver(EditorActivityOnLoadedClosure(this, model))
        binding.layerTool.model = model
        binding.layerTool.onNewLayer = EditorActivityOnLoadedClosure2(this)
        binding.layerTool.onShowLayerMenu = EditorActivityOnLoadedClosure3(this, model)
        update()
    }

    override fun onDestroy() {
        super.onDestroy()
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
        timer = Timer().apply { scheduleAtFixedRate(EditorActivityOnStartInlinedFixedRateTimerClosure(this@EditorActivity), 0, 1000) }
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
        if (debugView == null || !::model.isInitialized) return
        binding.debug.text = "%.0f fps, action %d/%d, saved in %d ms".format(glCanvasView?.getFps() ?: 0f,
                model.history.getIndex(), model.history.getSize(), model.artwork.saveTime)
    }

    fun showBackgroundPicker() {
        showPicker(ColorPickerFragment.newInstance().also { it.selectedColor = model.artwork.bgColor; it.listener = this }, BACKGROUND)
    }

    fun addNewLayer() {
        model.history.executeEdit {
            model.artwork.run {
                layers.add(selectedIndex + 1, Layer(nextLayerId(), width, height))
                selectedIndex += 1
            }
        }
    }

    fun addImage() = pickImage.launch("image/*")

    fun insertImage(uri: Uri) {
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inMutable = true }) }
                ?.let { bitmap -> model.history.executeEdit(EditorActivityInsertImageInlinedLetLambda1(bitmap, this)) }
    }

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
        supportFragmentManager.findFragmentByTag(BACKGROUND)?.let { fragment ->
            model.history.executeEdit(EditorActivityOnBackPressedInlinedLetLambda1(fragment, this))
        }
        if (!closePickers()) super.onBackPressed()
    }

    override fun onColorPickerDone(color: Int) {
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
