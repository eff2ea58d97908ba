/*
 * Robolectric tests of brushes: the picker fragment and its view model, the brush list, the brush
 * config screen, and saving and loading through the LocalStorage singleton. The presets from
 * makeBrushPresets are always listed and come first. Only brushes the user saves are stored, so
 * storage lists just those. The tests drive the main looper with waitUntil and idle until loads
 * finish and the lists are laid out.
 */
package se.velritec.artx.editor

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.velritec.artx.R
import se.velritec.artx.editor.model.BlendMode
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.makeBrushPresets
import se.velritec.artx.waitUntil

@RunWith(RobolectricTestRunner::class)
class BrushesTest {
    /**
     * A getter that reads the shared singleton each time it is used.
     */
    private val storage get() = LocalStorage.instance

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun thePickerListsThePresetsSelectsOneAndCreatesANewBrush() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The view model is scoped to the host activity. The test expects taps in the picker to
        // show up in this same instance.
        val viewModel = ViewModelProvider(activity)[BrushViewModel::class.java]
        val fragment = BrushPickerFragment.newInstance()
        // commitNow adds the fragment at once, so its view exists for the lookups below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        viewModel.loadAll()
        waitUntil { viewModel.brushes.value != null }
        idle()

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.brushes)
        // Nothing has been saved yet, so the list holds only the presets.
        assertEquals(makeBrushPresets().size, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The preset at position 1 has the id "_pencil". Choosing it updates both the stored
        // selection and the view model.
        assertEquals("_pencil", storage.getSelectedBrushId())
        assertEquals("_pencil", viewModel.selectedBrush.value?.id)

        fragment.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.create, 0)
        waitUntil { viewModel.brushes.value?.size == makeBrushPresets().size + 1 }
        // One more entry appears in the picker after create, but storage holds just that new
        // brush, since presets are not stored.
        assertEquals(1, storage.listBrushes().size)
    }

    @Test
    fun theBrushListOpensABrushsConfig() {
        val activity = Robolectric.buildActivity(BrushListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.brush_list)
        waitUntil { list.adapter?.itemCount == makeBrushPresets().size }
        idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BrushConfigActivity::class.java.name, started.component?.className)
        // The first preset has the id "_marker", and it is passed to the config screen as item_id.
        assertEquals("_marker", started.getStringExtra("item_id"))
    }

    @Test
    fun theConfigEditsSavesAndDeletesABrush() {
        storage.save(Brush("mine", name = "Mine", size = 10f))
        val controller = Robolectric.buildActivity(BrushConfigActivity::class.java,
                Intent().putExtra("item_id", "mine")).setup()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.brush_detail_container) as BrushConfigFragment
        // Waits until the attribute rows are built and the brush with this id has loaded.
        waitUntil { fragment.binding.attributes.childCount > 0 && fragment.brush.id == "mine" }

        // The first attribute row is size, and its SeekBar is its second child.
        val sizeRow = fragment.binding.attributes.getChildAt(0) as LinearLayout
        (sizeRow.getChildAt(1) as SeekBar).progress = 50
        fragment.binding.toolbar.menu.performIdentifierAction(1, 0)
        // The toolbar item with id 1 saves. Progress 50 on the size bar turns the stored size of
        // 10 into more than 90.
        waitUntil { storage.loadBrush("mine")?.size?.let { it > 90f } == true }

        // The item with id 3 finishes the screen at once and removes the brush from storage.
        fragment.binding.toolbar.menu.performIdentifierAction(3, 0)
        assertTrue(controller.get().isFinishing)
        waitUntil { storage.loadBrush("mine") == null }
    }

    @Test
    fun aSavedBrushLoadsBackWithTheFieldsItSaved() {
        val brush = Brush("b", name = "Soft", size = 33f, spacing = 0.3f, opacity = 0.4f, flow = 0.5f, scatter = 0.6f,
                angleJitter = 0.7f, flowJitter = 0.8f, sizeJitter = 0.9f, stampBlendMode = BlendMode.ADD)
        storage.save(brush)
        val loaded = storage.loadBrush("b")!!
        // Every field except the stamp must survive saving and loading. The stamp is compared only
        // by its width.
        assertEquals(brush.copy(stamp = loaded.stamp), loaded)
        assertEquals(brush.stamp.width, loaded.stamp.width)
        // a brush that can't be read is left out, not the whole list
        val dir = java.io.File(se.velritec.artx.App.ctx.getExternalFilesDir(null), "brushes")
        // A brush folder with nothing in it.
        java.io.File(dir, "broken").mkdirs()
        storage.save(Brush("odd"))
        // A saved brush whose file is then overwritten with a blend mode that does not exist.
        java.io.File(dir, "odd/brush.json").writeText("""{"stampBlendMode": "sparkle"}""")
        assertEquals(listOf("b"), storage.listBrushes().map { it.id })
        storage.deleteBrush("b")
        // Once deleted, loading the brush gives null.
        assertNull(storage.loadBrush("b"))
    }
}
