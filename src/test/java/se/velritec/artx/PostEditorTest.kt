/*
 * Drives PostEditorActivity under Robolectric with native graphics, so the png helper yields real
 * images. Posts are sent from the editor's menu and read back from the server's me/posts feed, so
 * each check covers what was uploaded, not only what the form shows. The tests cover a shared
 * image with every field, a remix picked through the content chooser plus a text post, the
 * redirect when nobody is signed in, and editing and deleting an existing post.
 */
package se.velritec.artx

import android.app.Activity
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import se.velritec.artx.model.Community
import se.velritec.artx.model.Feed
import se.velritec.artx.model.Post
import se.velritec.artx.ui.post.PostEditorViewModel

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostEditorTest {
    @get:Rule
    val standIns = StandIns()

    private fun open(intent: Intent): PostEditorActivity {
        val editor = Robolectric.buildActivity(PostEditorActivity::class.java, intent.setClass(App.ctx, PostEditorActivity::class.java)).setup().get()
        // No field is touched until the editor view is visible.
        waitUntil { editor.findViewById<View>(R.id.editor).visibility == View.VISIBLE }
        return editor
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.switch(id: Int) = findViewById<CompoundButton>(id)

    private fun send(editor: PostEditorActivity) {
        clickMenuItem(editor, R.string.send)
        // The tests treat the activity finishing as the send having completed.
        waitUntil { editor.isFinishing }
    }

    /**
     * Reads the signed-in user's own posts newest first; later destructuring relies on that order.
     */
    private fun myPosts() = await<Feed?> { Community.instance.loadFeed("me/posts", null, it) }!!.items

    @Test
    fun aSharedImageIsPostedWithEveryFieldOfTheFormAndTheChannelsOpenToAll() {
        signUp("ada")
        val editor = open(Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png(32, 24, Color.BLUE))))
        val channel = editor.findViewById<Spinner>(R.id.channel)
        // Profile only means no channel, so Art at index 1 is the one channel offered.
        assertEquals(listOf("Profile only", "Art"), (0 until channel.adapter.count).map { channel.adapter.getItem(it) })

        // Sending without a title is refused with a toast, and the form stays open.
        clickMenuItem(editor, R.string.send)
        assertEquals(editor.getString(R.string.error_post_title_required), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        editor.type(R.id.title, "Sea")
        editor.type(R.id.description, "Waves #sea")
        channel.setSelection(1)
        // Allow collaboration is left off, so the stored post must show it as false.
        editor.switch(R.id.sensitive).isChecked = true
        editor.switch(R.id.allow_download).isChecked = true
        editor.switch(R.id.disable_comments).isChecked = true
        send(editor)

        val post = myPosts().single()
        assertEquals(listOf("image", "Sea", "Waves #sea", "art"), listOf(post.type, post.title, post.description, post.channel?.id))
        assertEquals(listOf(true, true, true, false), listOf(post.sensitive, post.allowDownload, post.disableComments, post.allowCollaboration))
        // The 32 by 24 image keeps its size through the upload.
        assertEquals(32 to 24, post.resource!!.width to post.resource!!.height)
    }

    @Test
    fun aPickedImageJoinsTheCollabAndParentOfTheIntentAndATextPostNeedsNoImage() {
        signUp("bob")
        val base = post("title" to "Base", "collaboration" to true, "allow_download" to true, image = png(8, 8, Color.RED))
        signUp("ada")
        // Both collab_id and parent_id come from the intent; the image is picked afterwards.
        val remix = open(Intent().putExtra("collab_id", base).putExtra("parent_id", base))
        remix.findViewById<View>(R.id.thumb).performClick()
        val picker = shadowOf(remix).nextStartedActivityForResult
        // The started intent is a chooser, with the ACTION_GET_CONTENT request wrapped in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The picker result comes back as if the user chose a 16 by 16 image file.
        shadowOf(remix).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png(16, 16, Color.GREEN))))
        remix.type(R.id.title, "Remix")
        send(remix)

        val text = open(Intent())
        text.type(R.id.title, "Just words")
        send(text)

        // Newest first: the text post, then the remix.
        val (words, posted) = myPosts()
        // A text post is stored with no resource.
        assertEquals(listOf("text", null), listOf(words.type, words.resource))
        assertEquals(listOf(base, base, 16), listOf(posted.collabId, posted.parentId, posted.resource?.width))
    }

    @Test
    fun withoutASignInTheEditorGoesThroughTheStartScreen() {
        val editor = Robolectric.buildActivity(PostEditorActivity::class.java).setup().get()
        val start = nextStarted(editor)
        assertEquals(StartActivity::class.java.name, start.component?.className)
        // The start screen receives a PendingIntent under TARGET_INTENT_EXTRA.
        assertNotNull(start.getParcelableExtra<PendingIntent>(NotificationLaunchActivity.TARGET_INTENT_EXTRA))
        assertTrue(editor.isFinishing)
    }

    @Test
    fun theOwnerEditsAPostAndDeletesItFromTheOpenFeed() {
        signUp("ada")
        val id = post("title" to "Sky", "description" to "Blue", "channel" to "art", "disable_comments" to true)
        // The home feed stays open, so the deletion can be checked there later.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.gallery)
        waitUntil { home.adapter?.itemCount == 1 }
        val view = Robolectric.buildActivity(PostViewActivity::class.java, Intent().putExtra("post_id", id)).setup().get()
        val title = view.findViewById<TextView>(R.id.post_title)
        waitUntil { title.text.toString() == "Sky" }

        // the editor is ready once the post has come, not only the channels
        val model = PostEditorViewModel()
        var postWhenReady: Post? = null
        // Records the post at the moment loading ends; if the post arrived later, postWhenReady
        // would stay null.
        model.isLoading.observeForever { if (!it) postWhenReady = model.post.value }
        model.load(id)
        waitUntil { model.post.value != null }
        assertEquals("Sky", postWhenReady?.title)

        clickMenuItem(view, R.string.edit)
        val editor = open(nextStarted(view))
        waitUntil { editor.findViewById<EditText>(R.id.title).text.toString() == "Sky" }
        assertEquals("Blue", editor.findViewById<EditText>(R.id.description).text.toString())
        // The stored channel id art is shown by its name in the spinner.
        assertEquals("Art", editor.findViewById<Spinner>(R.id.channel).selectedItem)
        assertTrue(editor.switch(R.id.disable_comments).isChecked)
        editor.type(R.id.title, "Sky at dusk")
        send(editor)
        // The open post view shows the edit without being opened again.
        waitUntil { title.text.toString() == "Sky at dusk" }
        assertEquals(listOf("Sky at dusk", "art", "true"), myPosts().single().let { listOf(it.title, it.channel?.id, it.disableComments.toString()) })

        clickMenuItem(view, R.string.delete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting finishes the post view and removes the post from the home feed that is still
        // open.
        waitUntil { view.isFinishing && home.adapter?.itemCount == 0 }
        assertNull(await<Post?> { Community.instance.loadPost(id, it) })
    }
}
