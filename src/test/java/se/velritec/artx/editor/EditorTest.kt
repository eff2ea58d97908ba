/*
 * Opens EditorActivity under Robolectric with native graphics and checks through its buttons,
 * menus and model that artworks are created, loaded, drawn on, undone and saved to LocalStorage.
 * open builds the activity from an intent and waits until reading model stops throwing, since the
 * model is ready only later. The intent carries width and height for a new artwork, artwork_id for
 * a stored one, or a data URI for an image. pick taps a row by title in the topmost MenuView, so a
 * button that opens a menu must be clicked first. Several checks poll with waitUntil because saves
 * and brush updates complete later.
 */
package se.velritec.artx.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.LayerRasterAction
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.waitUntil

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    /**
     * Read on each access rather than captured once.
     */
    private val storage get() = LocalStorage.instance

    private fun open(intent: Intent): EditorActivity {
        val activity = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        // Reading model throws until the editor has set it up, so success of runCatching marks the
        // editor as ready.
        waitUntil { runCatching { activity.model }.isSuccess }
        return activity
    }

    private fun bitmap(color: Int, w: Int = 32, h: Int = 32) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Taps the item with this title in the menu that is open. */
    private fun EditorActivity.pick(title: String) {
        shadowOf(Looper.getMainLooper()).idle()
        // The most recently opened MenuView is the last one among editorBg's children. Its first
        // child holds the rows, each a TextView.
        val menu = (0 until binding.editorBg.childCount).map { binding.editorBg.getChildAt(it) }.filterIsInstance<MenuView>().last()
        val list = menu.getChildAt(0) as RecyclerView
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == title }.performClick()
    }

    @Test
    fun aNewArtworkHasOneLayerAndIsSavedWithItsPreviewsOnEveryChange() {
        // A new artwork must get a positive id and be stored with its single layer before anything
        // is drawn.
        val editor = open(Intent().putExtra("width", 64).putExtra("height", 48))
        assertEquals(1, editor.model.artwork.layers.size)
        assertEquals(0, editor.model.artwork.selectedIndex)
        val id = editor.model.artwork.meta.id
        assertTrue(id > 0)
        // stored with its first layer before anything is drawn
        assertEquals(1, storage.loadArt(id)!!.layers.size)

        // Adding a layer through the layer tool's menu must rewrite the stored layers and produce
        // the image and thumbnail files.
        editor.binding.layerTool.findViewById<android.view.View>(se.velritec.artx.R.id.new_layer).performClick()
        editor.pick("New empty layer")
        assertEquals(2, editor.model.artwork.layers.size)
        waitUntil { storage.imagePath(id).exists() && storage.loadArt(id)?.layers?.size == 2 }
        assertTrue(storage.thumbPath(id).exists())
        // single() also checks that exactly one artwork exists, with the width from the intent.
        assertEquals(64, storage.list().single().width)
    }

    @Test
    fun anArtworkOpensWithItsPixelsAndUndoRedoAndClearWork() {
        // createArt stores a red artwork, which the editor then loads by id.
        val id = storage.createArt(bitmap(Color.RED)).meta.id
        val editor = open(Intent().putExtra("artwork_id", id))
        val layers = editor.model.artwork.layers
        assertEquals(Color.RED, layers[0].bitmap.getPixel(5, 5))

        // Clear sets pixels to 0 (transparent). Undo must bring back red, and redo must clear it
        // again.
        editor.binding.menuBtn.performClick()
        editor.pick("Clear canvas")
        assertEquals(0, editor.model.artwork.layers[0].bitmap.getPixel(5, 5))
        editor.binding.undoBtn.performClick()
        assertEquals(Color.RED, editor.model.artwork.layers[0].bitmap.getPixel(5, 5))
        editor.binding.redoBtn.performClick()
        assertEquals(0, editor.model.artwork.layers[0].bitmap.getPixel(5, 5))
    }

    @Test
    fun theSelectedBrushAndColourDrawAndAreRemembered() {
        // A 320dp-wide screen, on which every tool button must still be laid out with a non-zero
        // width.
        RuntimeEnvironment.setQualifiers("w320dp-h640dp")
        val editor = open(Intent().putExtra("width", 16).putExtra("height", 16))
        // every tool is reachable on a narrow phone
        editor.binding.run { listOf(menuBtn, undoBtn, redoBtn, brushBtn, colorBtn, eraserBtn) }.forEach { assertTrue(it.width > 0) }
        editor.binding.colorBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = editor.supportFragmentManager.findFragmentByTag("colors") as ColorPickerFragment
        // Setting selectedColor directly skips the touch handling. Done must pass the colour to
        // both the editor model and storage.
        picker.selectedColor = Color.GREEN
        picker.binding.doneBtn.performClick()
        assertEquals(Color.GREEN, editor.model.color)
        assertEquals(Color.GREEN, storage.getSelectedColor())

        editor.binding.brushBtn.performClick()
        // The brushes fragment and its adapter appear later, so the test waits for each before
        // clicking the row at position 1.
        waitUntil { editor.supportFragmentManager.findFragmentByTag("brushes")?.view != null }
        val brushes = editor.findViewById<RecyclerView>(se.velritec.artx.R.id.brushes)
        waitUntil { brushes.adapter != null }
        shadowOf(Looper.getMainLooper()).idle()
        brushes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("_pencil", editor.model.brush.id)
        val toolbar = editor.findViewById<ViewGroup>(se.velritec.artx.R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(editor.supportFragmentManager.findFragmentByTag("brushes"))

        editor.binding.eraserBtn.performClick()
        assertTrue(editor.model.eraserMode)
    }

    @Test
    fun theOpenEditorDrawsWithASavedBrushAndDropsADeletedOne() {
        // A brush saved and selected before opening must become the editor's brush once it loads.
        storage.save(Brush("mine", name = "Mine", size = 10f))
        storage.setSelectedBrushId("mine")
        val editor = open(Intent().putExtra("width", 16).putExtra("height", 16))
        waitUntil { editor.model.brush.id == "mine" }
        editor.onBrushSettings(editor.model.brush)
        // onBrushSettings starts BrushConfigActivity, and the intent that the shadow recorded is
        // used to build that activity here.
        val config = Robolectric.buildActivity(BrushConfigActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val fragment = config.supportFragmentManager.findFragmentById(se.velritec.artx.R.id.brush_detail_container) as BrushConfigFragment
        waitUntil { fragment.binding.attributes.childCount > 0 && fragment.brush.id == "mine" }
        ((fragment.binding.attributes.getChildAt(0) as LinearLayout).getChildAt(1) as SeekBar).progress = 50
        fragment.binding.toolbar.menu.performIdentifierAction(1, 0)
        waitUntil { editor.model.brush.size > 90f }

        // Menu action 3 must drop the brush: the editor falls back to _marker and the brush list
        // no longer has mine.
        fragment.binding.toolbar.menu.performIdentifierAction(3, 0)
        waitUntil { editor.model.brush.id == "_marker" }
        assertTrue(ViewModelProvider(editor)[BrushViewModel::class.java].brushes.value!!.none { it.id == "mine" })
    }

    @Test
    fun aPostImageIsRemixedIntoANewArtworkThatKeepsItsCollab() {
        // Signs up, posts a red 8 x 6 PNG that allows collaboration, and takes the first item of
        // the feed as the post to remix.
        stubs.Stubs.start().use {
            val community = se.velritec.artx.model.Community.instance
            val me = se.velritec.artx.signUp("ada")
            val file = java.io.File(se.velritec.artx.App.ctx.cacheDir, "shared-image-temp")
            file.outputStream().use { bitmap(Color.RED, 8, 6).compress(Bitmap.CompressFormat.PNG, 100, it) }
            se.velritec.artx.await<Any> { community.addPost(se.velritec.artx.model.Post(id = "", profile = me, time = java.util.Date(),
                    type = "image", title = "Base", sensitive = false, allowDownload = true, disableComments = false,
                    allowCollaboration = true, resourceUrl = android.net.Uri.fromFile(file)), it) }
            val post = se.velritec.artx.await<se.velritec.artx.model.Feed?> { community.loadFeed("me/feed", null, it) }!!.items[0]

            // The image URI with collab_id and parent_id must open as a new stored artwork that
            // keeps both ids and the pixels.
            val editor = open(Intent().setDataAndType(post.resource!!.uri, "image/png")
                    .putExtra("collab_id", post.collabId).putExtra("parent_id", post.id))
            assertEquals(Color.RED, editor.model.artwork.layers[0].bitmap.getPixel(1, 1))
            val saved = storage.loadArt(editor.model.artwork.meta.id)!!
            assertEquals(post.collabId, saved.meta.collabId)
            assertEquals(post.id, saved.meta.parentId)
            assertEquals(Color.RED, saved.layers[0].bitmap.getPixel(1, 1))

            // an image that can't be downloaded, or isn't one, closes the editor
            for (path in listOf("images/none", "api/start_check")) {
                // Keeps the post image URI up to images/ and appends another path. A URI ending in
                // images/x.png becomes one ending in images/none, on the same host.
                val uri = android.net.Uri.parse(post.resource!!.uri.toString().substringBefore("images/") + path)
                val dead = Robolectric.buildActivity(EditorActivity::class.java, Intent().setData(uri)).setup().get()
                waitUntil { dead.isFinishing }
            }
        }
    }

    @Test
    fun theBackgroundColourIsPickedAndHidden() {
        val editor = open(Intent().putExtra("width", 16).putExtra("height", 16))
        editor.binding.menuBtn.performClick()
        editor.pick("Background colour")
        shadowOf(Looper.getMainLooper()).idle()
        // The background picker uses the tag background, not the colors tag of the brush colour
        // picker.
        val picker = editor.supportFragmentManager.findFragmentByTag("background") as ColorPickerFragment
        picker.selectedColor = Color.BLUE
        picker.binding.doneBtn.performClick()
        assertEquals(Color.BLUE, editor.model.artwork.bgColor)

        editor.binding.menuBtn.performClick()
        editor.pick("Hide background")
        // Hiding sets alpha to 0, and it is an undoable step: undo must bring blue back.
        assertEquals(0, Color.alpha(editor.model.artwork.bgColor))
        editor.binding.undoBtn.performClick()
        assertEquals(Color.BLUE, editor.model.artwork.bgColor)
    }

    @Test
    fun mergeDownCompositesTheLayerOntoTheOneBelowAndUndoRestoresTheOrder() {
        // A red 2 x 1 layer, with a transparent layer above it whose pixel at x 1 is blue.
        val artwork = storage.createArt(bitmap(Color.RED, 2, 1))
        artwork.layers.add(Layer(artwork.nextLayerId(), bitmap(Color.TRANSPARENT, 2, 1).apply { setPixel(1, 0, Color.BLUE) }))
        storage.save(artwork)
        val editor = open(Intent().putExtra("artwork_id", artwork.meta.id))
        val top = editor.model.artwork.layers[1]

        editor.model.artwork.selectedIndex = 1
        // Opens the layer menu for index 1, the upper layer, so its Move down and Merge down rows
        // can be tapped.
        ShowLayerMenu(editor, editor.model).invoke(1)
        editor.pick("Move down")
        assertEquals(top, editor.model.artwork.layers[0])
        editor.binding.undoBtn.performClick()
        assertEquals(top, editor.model.artwork.layers[1])

        editor.model.artwork.selectedIndex = 1
        ShowLayerMenu(editor, editor.model).invoke(1)
        // Merging leaves one layer: blue covers red where it is opaque, and red shows through the
        // transparent pixel.
        editor.pick("Merge down")
        val merged = editor.model.artwork.layers.single().bitmap
        assertEquals(Color.RED, merged.getPixel(0, 0))
        assertEquals(Color.BLUE, merged.getPixel(1, 0))
    }

    @Test
    fun theDebugOverlayComesBackAndARecreatedEditorLetsGoOfTheOldOnesViews() {
        // The controller is kept so the activity can be recreated later.
        val controller = Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra("width", 16).putExtra("height", 16)).setup()
        val editor = controller.get()
        waitUntil { runCatching { editor.model }.isSuccess }
        // Toggling the overlay three times (on, off, on) must leave exactly one extra history
        // observer, so turning it off has to remove its observer.
        val observers = editor.model.history.countObservers()
        repeat(3) {
            editor.binding.menuBtn.performClick()
            editor.pick("Debug overlay")
        }
        assertTrue(editor.debugView != null)
        assertEquals(observers + 1, editor.model.history.countObservers())

        // The recreated editor must be back at the baseline count, so no observer from the old
        // activity's overlay stays on history.
        val recreated = controller.recreate().get()
        waitUntil { runCatching { recreated.model }.isSuccess }
        assertEquals(observers, recreated.model.history.countObservers())
    }

    @Test
    fun aStrokeRasterActionUndoesAndRedoesTheLayerPixels() {
        val layer = Layer(1, bitmap(Color.WHITE, 4, 4))
        // Created while the layer is white, so the rect (0, 0, 2, 2) keeps white as its
        // before-pixels. Undo restores only that rect, leaving (3, 3) black, and execute puts
        // black back.
        val action = LayerRasterAction(layer, Rect(0, 0, 2, 2))
        layer.bitmap.eraseColor(Color.BLACK)
        action.execute()
        action.undo()
        assertEquals(Color.WHITE, layer.bitmap.getPixel(1, 1))
        assertEquals(Color.BLACK, layer.bitmap.getPixel(3, 3))
        action.execute()
        assertEquals(Color.BLACK, layer.bitmap.getPixel(1, 1))
    }
}
