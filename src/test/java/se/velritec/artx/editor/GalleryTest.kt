/*
 * Checks GalleryActivity, its import of shared sketch zips, and ImageViewActivity against
 * LocalStorage.instance under Robolectric with native graphics. artwork stores a 16 x 8 artwork of
 * one colour with previews and returns its id. names reads the name label of each gallery row
 * after idling the main looper. Tests drive the activities through menus, dialogs and buttons,
 * then read results from started intents, the shadow content resolver and storage, polling with
 * waitUntil where the work ends later.
 */
package se.velritec.artx.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import se.velritec.artx.App
import se.velritec.artx.ImageViewActivity
import se.velritec.artx.PostEditorActivity
import se.velritec.artx.R
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.nextStarted
import se.velritec.artx.waitUntil

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryTest {
    private val storage get() = LocalStorage.instance

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits until the image file exists. The 5 ms sleep spaces artworks made one after another
     * apart in time before the next is created.
     */
    private fun artwork(color: Int): Int {
        val artwork = storage.createArt(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
        storage.savePreviews(artwork)
        waitUntil { storage.imagePath(artwork.meta.id).exists() }
        Thread.sleep(5)
        return artwork.meta.id
    }

    private fun names(list: RecyclerView): List<String> {
        idle()
        // The !! needs every row to have a bound view holder, which the idle call above provides
        // for short lists.
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString()
        }
    }

    @Test
    fun theGalleryListsArtworksNewestFirstAndFollowsRenameAndDelete() {
        // newer keeps the default name Art and is listed first; older is renamed before the
        // gallery opens.
        val older = artwork(Color.RED)
        val newer = artwork(Color.BLUE)
        storage.rename(older, "Older")
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val list = gallery.findViewById<RecyclerView>(R.id.gallery)
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Art", "Older"), names(list))
        assertEquals("16 x 8", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.dimensions).text)

        // Rename and delete go straight to storage, and the open list must follow them without
        // being reopened.
        storage.rename(newer, "Newer")
        waitUntil { names(list) == listOf("Newer", "Older") }
        storage.deleteArt(newer)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(listOf(older), storage.list().map { it.meta.id })
    }

    @Test
    fun aNewArtworkOpensTheEditorAtTheChosenSize() {
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // Options item 0 opens a size dialog, and its item 1 must start the editor at 1024 x 1024.
        shadowOf(gallery).optionsMenu.performIdentifierAction(0, 0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val editor = nextStarted(gallery)
        assertEquals(EditorActivity::class.java.name, editor.component?.className)
        assertEquals(1024, editor.getIntExtra("width", 0))
        assertEquals(1024, editor.getIntExtra("height", 0))
    }

    @Test
    fun aSharedSketchIsImportedWithItsPicture() {
        // A zip holding sketch.xml, sized 16 x 8, and a green JPEG thumbnail.
        val file = File(App.ctx.cacheDir, "shared.sketch")
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("sketch.xml"))
            zip.write("""<sketch version="7" width="16" height="8"></sketch>""".toByteArray())
            zip.putNextEntry(ZipEntry("thumbnail.jpg"))
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.JPEG, 100, zip)
        }
        // setup alone must finish the import, since storage is read right after without waiting.
        Robolectric.buildActivity(GalleryActivity::class.java, Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup()

        val imported = storage.list().single()
        val pixel = storage.loadArt(imported.meta.id)!!.layers.single().bitmap.getPixel(4, 4)
        // JPEG is lossy, so green is checked with margins rather than for an exact value.
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16)
        assertTrue(storage.thumbPath(imported.meta.id).exists())
    }

    @Test
    fun theImageViewRenamesSharesOpensAndDeletesItsArtwork() {
        val id = artwork(Color.RED)
        val view = Robolectric.buildActivity(ImageViewActivity::class.java, Intent()
                .setData(Uri.fromFile(storage.imagePath(id))).putExtra("artwork_id", id).putExtra("title", "Art")).setup().get()

        view.findViewById<android.view.View>(R.id.more).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.rename, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("Sunset")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { storage.loadArt(id, false)?.meta?.name == "Sunset" }

        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.share, 0)
        // Share from the popup wraps the real intent in EXTRA_INTENT, which holds the file
        // provider URI for this artwork's image.
        val shared = nextStarted(view).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://se.velritec.fileprovider/art/$id/image.png", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        view.findViewById<android.view.View>(R.id.edit).performClick()
        assertEquals(id, nextStarted(view).getIntExtra("artwork_id", 0))
        // The share button, unlike the popup share, opens PostEditorActivity with the image file
        // URI.
        view.findViewById<android.view.View>(R.id.share).performClick()
        val post = nextStarted(view)
        assertEquals(PostEditorActivity::class.java.name, post.component?.className)
        assertEquals(Uri.fromFile(storage.imagePath(id)), post.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // The permission is granted before save, which must insert a PNG row through the content
        // resolver.
        shadowOf(view.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.save, 0)
        waitUntil { shadowOf(view.contentResolver).insertStatements.isNotEmpty() }
        assertEquals("image/png", shadowOf(view.contentResolver).insertStatements[0].contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))

        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.delete, 0)
        // Confirming delete must finish the view and leave storage empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { view.isFinishing }
        assertEquals(emptyList<Int>(), storage.list().map { it.meta.id })
    }
}
