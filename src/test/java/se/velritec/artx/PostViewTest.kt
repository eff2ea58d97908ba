/*
 * Tests the post screen and the screens it opens, under Robolectric. It covers what a post shows,
 * the intent each tap starts, the remix editor, likes and their rollback, reports, the full-screen
 * image viewer and polls. Posts are made by one user and opened as another. Results are checked on
 * screen and by loading the post again from the server with serverPost. open waits until the info
 * area shows, which the tests treat as the post having loaded.
 */
package se.velritec.artx

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import se.velritec.artx.editor.EditorActivity
import se.velritec.artx.model.Community
import se.velritec.artx.model.Post
import se.velritec.artx.ui.post.PollView

@RunWith(RobolectricTestRunner::class)
class PostViewTest {
    @get:Rule
    val standIns = StandIns()

    private fun open(id: String): PostViewActivity {
        val view = Robolectric.buildActivity(PostViewActivity::class.java, Intent().putExtra("post_id", id)).setup().get()
        waitUntil { view.findViewById<View>(R.id.info).visibility == View.VISIBLE }
        return view
    }

    private fun PostViewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Taps the view and returns the intent the activity started, so each call expects a new
     * activity.
     */
    private fun PostViewActivity.tap(id: Int): Intent = findViewById<View>(id).performClick().let { nextStarted(this) }

    private fun serverPost(id: String) = await<Post?> { Community.instance.loadPost(id, it) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPostShowsItsImageTextAuthorChannelAndCountsAndEachTapOpensItsScreen() {
        signUp("bob")
        val id = post("title" to "Sunset #sky", "description" to "for @ada", "channel" to "art", "allow_download" to true,
                image = png(64, 48, Color.RED))
        signUp("ada")
        val view = open(id)
        // The channel shows with a c/ prefix, and both counts start at zero in their plural form.
        assertEquals(listOf("Sunset #sky", "for @ada", "bob", "Bob", "c/Art", "0 likes", "0 comments"),
                listOf(R.id.post_title, R.id.post_description, R.id.username, R.id.name, R.id.channel_btn, R.id.reaction_count, R.id.comment_count).map { view.text(it) })
        for (id in listOf(R.id.post_title, R.id.post_description)) {
            // Each has one ClickableSpan, #sky in the title and @ada in the description; 99
            // reaches past the end of both texts.
            assertEquals(1, (view.findViewById<TextView>(id).text as Spanned).getSpans(0, 99, ClickableSpan::class.java).size)
        }

        val image = view.tap(R.id.image)
        assertEquals(ImageViewActivity::class.java.name, image.component?.className)
        // The file type follows the uploaded png.
        assertEquals("png", image.getStringExtra("file_type"))
        assertEquals("posts/$id/reactions", view.tap(R.id.reaction_count).getStringExtra("path"))
        assertEquals(id, view.tap(R.id.comment_count).getStringExtra("post_id"))
        assertEquals("/posts?channel=art", view.tap(R.id.channel_btn).getStringExtra("feed_path"))
        assertEquals("bob", view.tap(R.id.username).getStringExtra("username"))

        clickMenuItem(view, R.string.share)
        // Share starts a chooser; the shared text is the host, /posts/ and the id, with no scheme.
        assertEquals("${App.host}/posts/$id", nextStarted(view).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        clickMenuItem(view, R.string.report)
        assertEquals(id, nextStarted(view).getStringExtra("post_id"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRemixOpensTheEditorOnThePostsImage() {
        signUp("bob")
        val base = post("title" to "Base", "collaboration" to true, "allow_download" to true, image = png(16, 8, Color.RED))
        signUp("ada")
        val intent = open(base).tap(R.id.collab_edit_btn)
        assertEquals(base, intent.getStringExtra("collab_id"))
        assertEquals(base, intent.getStringExtra("parent_id"))

        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        // model cannot be read until the editor has set it up, so reading it is retried until it
        // stops throwing.
        waitUntil { runCatching { editor.model }.isSuccess }
        // Pixel (4, 4) lies inside the 16 by 8 image, so the first layer holds the base post's
        // red.
        assertEquals(Color.RED, editor.model.artwork.layers[0].bitmap.getPixel(4, 4))
        assertEquals(base, editor.model.artwork.meta.parentId)
    }

    @Test
    fun aLikeCountsAtOnceIsListedCanBeUndoneAndIsRolledBackWhenItFails() {
        signUp("bob")
        // bob's token is kept so the test can act as bob again later.
        val bob = App.token
        val id = post("title" to "Sky")
        signUp("ada")
        val view = open(id)
        view.findViewById<View>(R.id.like_btn).performClick()
        // The count changes at once, before the server replies; the wait below checks the server.
        assertEquals("1 like", view.text(R.id.reaction_count))
        waitUntil { serverPost(id)?.likedByMe == true }

        // Tapping the count opens the likers list, and ada is its only row.
        val likers = Robolectric.buildActivity(UserListActivity::class.java, view.tap(R.id.reaction_count)).setup().get()
        val list = likers.findViewById<RecyclerView>(R.id.users)
        waitUntil { list.adapter?.itemCount == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ada", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.username).text.toString())

        view.findViewById<View>(R.id.like_btn).performClick()
        assertEquals("0 likes", view.text(R.id.reaction_count))
        waitUntil { serverPost(id)?.reactionCount == 0 }
        // a like made through another screen's copy of the post is the one this button takes back
        Community.instance.addReaction(serverPost(id)!!)
        waitUntil { serverPost(id)?.reactionCount == 1 }
        view.findViewById<View>(R.id.like_btn).performClick()
        waitUntil { serverPost(id)?.reactionCount == 0 }

        // Acting as bob for one call deletes the post, so ada's next like must fail.
        val ada = App.token
        App.token = bob
        await<Boolean> { Community.instance.deletePost(id, it) }
        App.token = ada
        view.findViewById<View>(R.id.like_btn).performClick()
        // The failing like is still counted first, then undone, with an error toast.
        assertEquals("1 like", view.text(R.id.reaction_count))
        waitUntil { view.text(R.id.reaction_count) == "0 likes" }
        assertEquals(view.getString(R.string.error_reaction_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aReportGoesThroughTheTypeAndTheReasonToTheServer() {
        signUp("bob")
        val id = post("title" to "Sky")
        val ada = signUp("ada")
        val report = Robolectric.buildActivity(ReportActivity::class.java, Intent().putExtra("post_id", id)).setup().get()
        // The first tap picks the report type and the second, after idling, the reason. They are
        // stored as type inappropriate and reason harassment.
        report.findViewById<View>(R.id.offensive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        report.findViewById<View>(R.id.harassment).performClick()
        waitUntil { report.findViewById<View>(R.id.confirmation)?.visibility == View.VISIBLE }
        // Exactly one report is stored, naming the post and ada as reporter, with null owner and
        // link.
        assertEquals(listOf(mapOf("post_id" to id, "reporter" to ada.id, "type" to "inappropriate", "reason" to "harassment", "owner" to null, "link" to null)),
                standIns.stubs.community.reports)

        clickMenuItem(report, android.R.string.ok)
        // OK ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(report).resultCode)
        assertTrue(report.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFullScreenImageZoomsWithTwoFingersAndSavesToTheDevice() {
        signUp("bob")
        val id = post("title" to "Sunset", "allow_download" to true, image = png(64, 48, Color.RED))
        signUp("ada")
        val intent = open(id).tap(R.id.image)
        val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        val image = viewer.findViewById<ImageView>(R.id.image)
        waitUntil { image.drawable != null }
        // Reads the horizontal scale from the image matrix.
        val scale = { FloatArray(9).also { image.imageMatrix.getValues(it) }[Matrix.MSCALE_X] }
        val before = scale()
        // Builds a MotionEvent with one pointer per x value, with pointer ids counting up from 0,
        // all at y 100.
        fun touch(action: Int, vararg xs: Float) = MotionEvent.obtain(0, 0, action, xs.size,
                Array(xs.size) { i -> MotionEvent.PointerProperties().apply { this.id = i } },
                Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = 100f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f))
        // The second finger goes down at x 150 as pointer index 1, 50 from the first.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 150f))
        // Moving it to x 200 makes the gap 100, twice the 50, so the zoom should double the scale.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100f, 200f))
        assertEquals(before * 2, scale(), 0.001f)

        clickMenuItem(viewer, R.string.save_to_device)
        // The saved file name starts with the author's username.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Image saved as bob-") == true }
        // Exactly one MediaStore insert is made, with a png mime type.
        assertEquals("image/png", shadowOf(viewer.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
    }

    @Test
    fun aVoteGoesAsItsOneBasedChoiceRedrawsTheResultAndCanBeRemoved() {
        signUp("bob")
        val id = post("title" to "Colours", "poll_question" to "Best colour?", "poll_choice1" to "Red", "poll_choice2" to "Blue")
        signUp("ada")
        val poll = open(id).findViewById<PollView>(R.id.poll)
        // Children of the choices layout are counted from 0, so choice(1) is Blue.
        val choice = { i: Int -> poll.binding.choices.getChildAt(i) }
        val shown = { i: Int -> listOf(R.id.title, R.id.count).map { choice(i).findViewById<TextView>(it).text.toString() } }
        assertEquals("Best colour?", poll.binding.question.text)
        // Before voting, no counts are shown.
        assertEquals(listOf("Blue", ""), shown(1))

        choice(1).findViewById<View>(R.id.btn).performClick()
        // The voted choice is marked and holds every vote.
        waitUntil { shown(1) == listOf("\u2713 Blue", "100%") }
        assertEquals(listOf("Red", "0%"), shown(0))
        assertEquals("1 vote", poll.binding.voteCount.text)
        // The server stores the vote on the second choice, the one at child index 1.
        assertEquals(listOf(0, 1), serverPost(id)!!.poll!!.choices.map { it.voteCount })

        choice(1).findViewById<View>(R.id.btn).performClick()
        // Tapping the voted choice again removes the vote and hides the counts.
        waitUntil { shown(1) == listOf("Blue", "") }
        assertNull(serverPost(id)!!.poll!!.myVote)
    }
}

