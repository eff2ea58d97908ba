/*
 * Keeps the brush list, the selected brush and the colour as LiveData for the editor. loadAll must
 * run first: it merges read-only presets with stored brushes and snapshots copies of them, which
 * restore uses to undo edits to one brush. save and delete write to LocalStorage on the IO
 * dispatcher, then update the published list on the main thread.
 */
package se.velritec.artx.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.makeBrushPresets

class BrushViewModel : ViewModel() {

    //  holds a copy of _brushes values when loading
    //  in order have something that we can restore to after modifying _brushes
    private var originalBrushes : List<Brush>? = null

    val _brushes = MutableLiveData<List<Brush>>()
    val brushes : LiveData<List<Brush>> get() = _brushes

    private val _selectedBrush = MutableLiveData<Brush>()
    val selectedBrush : LiveData<Brush> get() = _selectedBrush

    private val _color = MutableLiveData<Int>()
    val color : LiveData<Int> get() = _color

    /**
     * Presets are flagged read-only before the stored brushes are appended, so the flag is set on
     * presets only.
     */
    fun loadAll() = CoroutineScope(Dispatchers.Main).launch {
        val brushes = mutableListOf<Brush>()
        brushes.addAll(makeBrushPresets())
        for (b in brushes) {
            b.readOnly = true
        }

        withContext(Dispatchers.IO) {
            brushes.addAll(LocalStorage.instance.listBrushes())
        }

        // The snapshot is taken after the IO load, so it covers presets and stored brushes alike.
        originalBrushes = brushes.map { it.copy() }
        _brushes.value = brushes
    }

    fun select(brushId: String) {
        // An unknown id, or a call before loadAll has published a list, leaves the selection
        // unchanged.
        val brush = _brushes.value?.firstOrNull { it.id == brushId }
        if (brush != null) {
            _selectedBrush.value = brush
        }
    }

    fun setColor(color: Int) {
        _color.value = color
    }

    fun save(brush: Brush) = CoroutineScope(Dispatchers.Main).launch {
        withContext(Dispatchers.IO) {
            LocalStorage.instance.save(brush)
        }

        val brushes = _brushes.value
        // Only new ids are appended; a brush already listed is written to storage but its list
        // entry is not replaced. With no list loaded, the check is not true, so nothing is added.
        if (brushes?.none { it.id == brush.id } == true) {
            _brushes.value = brushes + brush
        }
    }

    fun delete(brushId: String) = CoroutineScope(Dispatchers.Main).launch {
        withContext(Dispatchers.IO) {
            LocalStorage.instance.deleteBrush(brushId)
        }

        val brushes = _brushes.value
        _brushes.value = brushes?.filter { it.id != brushId }
    }

    fun restore(brushId: String) {

        // Ids missing from the snapshot, such as brushes saved after loading, are left as they
        // are.
        val original = originalBrushes?.firstOrNull { it.id == brushId } ?: return

        val brushes = _brushes.value
        _brushes.value = brushes?.map { if (it.id == brushId) original.copy() else it }
    }
}
