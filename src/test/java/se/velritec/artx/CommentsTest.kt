/*
 * Drives the comments screen under Robolectric against the community held by the standIns rule.
 * Posts and comments are made through helpers; then the activity is opened and its RecyclerView
 * rows and row menus are read. The tests rely on the last signUp being the user the screen runs
 * as, which decides the menu options shown. They cover listing, sending and removing; reply, copy
 * and translate for a moderator; and mention and tag completion.
 */
package se.velritec.artx

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import se.velritec.artx.model.Community
import se.velritec.artx.model.Post
import se.velritec.artx.ui.comments.CommentsFragment

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    @get:Rule
    val standIns = StandIns()

    /**
     * Waits for at least one row, so every test needs a comment on the post before opening the
     * screen.
     */
    private fun open(postId: String, ownerId: String): CommentsActivity {
        val activity = Robolectric.buildActivity(CommentsActivity::class.java,
                Intent().putExtra("post_id", postId).putExtra("post_profile_id", ownerId)).setup().get()
        waitUntil { activity.findViewById<RecyclerView>(R.id.comments).adapter!!.itemCount > 0 }
        return activity
    }

    private fun CommentsActivity.rows(id: Int = R.id.text): List<String> {
        // Idling the main looper lets pending adapter updates bind before rows are read. Every row
        // must be laid out, because findViewHolderForAdapterPosition returns null for an unbound
        // position and the !! would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.comments)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    }

    /** Opens the menu of the row at [position] and returns its options, picking [option] when given. */
    private fun CommentsActivity.rowMenu(position: Int, option: Int? = null): List<String> {
        findViewById<RecyclerView>(R.id.comments).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        val options = dialog.items.map { it.toString() }
        // The option is found by its label, so a change in menu order does not break the tests.
        option?.let { dialog.clickOnItem(options.indexOf(getString(it))) }
        return options
    }

    /**
     * Adds a comment through Community directly and waits for its Boolean result, so the comment
     * exists before the screen opens.
     */
    private fun comment(postId: String, text: String) = await<Boolean> { Community.instance.addComment(postId, text, it) }

    @Test
    fun commentsAreListedAddedAndTheOwnRemoved() {
        val bob = signUp("bob")
        val id = post("title" to "Sky")
        comment(id, "Nice sky")
        signUp("ada")
        // Opened as ada on bob's post, so ada owns neither the post nor the existing comment.
        val comments = open(id, bob.id)
        assertEquals(listOf("Nice sky"), comments.rows())

        comments.findViewById<EditText>(R.id.new_comment).setText("Thanks")
        comments.findViewById<View>(R.id.send_btn).performClick()
        waitUntil { comments.rows() == listOf("Thanks", "Nice sky") } // newest first, at the bottom of the reversed list
        // Loading the post again from the server shows that both comments were counted there, not
        // only listed.
        assertEquals(2, await<Post?> { Community.instance.loadPost(id, it) }!!.commentCount)

        // Row 1 is bob's comment, and ada is not offered Remove for it.
        assertFalse(comments.getString(R.string.remove) in comments.rowMenu(1))
        // Row 0 is ada's own "Thanks"; it goes only after the confirmation dialog below.
        comments.rowMenu(0, R.string.remove)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { comments.rows() == listOf("Nice sky") }

        // a row bound again to a comment whose author has no username keeps nothing of the last one
        val list = comments.findViewById<RecyclerView>(R.id.comments)
        val adapter = list.adapter as CommentsFragment.CommentsAdapter
        // After the removal, items holds only bob's comment. Appending a copy with an empty
        // username gives a position 1 to bind the laid-out row 0 holder to.
        adapter.items = adapter.items + adapter.items[0].let { it.copy(profile = it.profile.copy(username = "")) }
        val row = list.findViewHolderForAdapterPosition(0) as CommentsFragment.CommentsAdapter.ViewHolder
        adapter.onBindViewHolder(row, 1)
        assertEquals("", row.name.text.toString())
        row.profileImage.performClick()
        assertNull(shadowOf(comments).nextStartedActivity)
    }

    @Test
    fun aCommentIsRepliedToCopiedAndTranslatedForAModerator() {
        val bob = signUp("bob")
        val id = post("title" to "Sky")
        comment(id, "Hello there")
        signUp("ada")
        // The role is set between ada's two sign-ups, so the second one is made while she is a
        // moderator.
        standIns.stubs.community.setRole("ada", "moderator")
        signUp("ada")
        val comments = open(id, bob.id)

        // Reply fills the input with "@", the author's username and a trailing space.
        comments.rowMenu(0, R.string.post_comment_reply)
        assertEquals("@bob ", comments.findViewById<EditText>(R.id.new_comment).text.toString())
        comments.rowMenu(0, R.string.copy)
        val clipboard = comments.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello there", clipboard.primaryClip!!.getItemAt(0).text)
        comments.rowMenu(0, R.string.translate_with_google)
        // The header joins the detected language from the translate response with the attribution,
        // and the translated text row shows the result.
        waitUntil { comments.rows(R.id.translation_header) == listOf("und - Translated by Google") }
        assertEquals(listOf("Hello there"), comments.rows(R.id.translated_text))
    }

    @Test
    fun typingAMentionOrATagSuggestsAndTheChoiceCompletesIt() {
        signUp("carol")
        val bob = signUp("bob")
        val id = post("title" to "Sky #blue")
        comment(id, "First")
        val comments = open(id, bob.id)
        val input = comments.findViewById<EditText>(R.id.new_comment)
        val suggestions = comments.findViewById<RecyclerView>(R.id.users)
        // Uses append, not setText, so the second round types after the first completion. Each
        // choice replaces only the token being typed and adds a space: "Hi @carol #bl" becomes "Hi
        // @carol #blue ".
        for ((typed, completed) in listOf("Hi @car" to "Hi @carol ", "#bl" to "Hi @carol #blue ")) {
            input.append(typed)
            assertEquals(View.VISIBLE, comments.findViewById<View>(R.id.search_container).visibility)
            // carol is the only user matching "car", and blue the only tag matching "bl", so one
            // suggestion is expected each time.
            waitUntil { suggestions.adapter?.itemCount == 1 }
            shadowOf(Looper.getMainLooper()).idle()
            suggestions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals(completed, input.text.toString())
        }
    }
}
