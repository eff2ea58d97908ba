/*
 * Exercises the feed screens under Robolectric. It covers the paged home feed in MainActivity, the
 * explore tab's channel list, and FeedActivity opened for a channel, a tag and a collaboration.
 * Posts are created through helpers before a screen opens, and rows are read through text, which
 * waits until the wanted row is bound. Intents started by a tap or menu item are caught with
 * nextStarted and checked by their extras or class.
 */
package se.velritec.artx

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FeedsTest {
    @get:Rule
    val standIns = StandIns()

    /** The text of the view [id] in the row at [position], once that row shows a post (not the loading footer). */
    private fun text(list: RecyclerView, position: Int, id: Int): String {
        // The view is captured inside the wait, so the value returned is the one that ended it.
        var view: TextView? = null
        waitUntil {
            // This is null while the row is unbound or is the loading footer, which has no view
            // with this id.
            view = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById(id)
            view != null
        }
        return view!!.text.toString()
    }

    /**
     * setClass lets tests build the intent from extras alone and still target FeedActivity.
     */
    private fun feed(intent: Intent) = Robolectric.buildActivity(FeedActivity::class.java, intent.setClass(App.ctx, FeedActivity::class.java)).setup().get()

    @Test
    fun theHomeFeedPagesThroughNextAndStopsWhenItIsAbsent() {
        signUp("ada")
        repeat(12) { post("title" to "Post $it") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val gallery = main.findViewById<RecyclerView>(R.id.gallery)
        waitUntil { gallery.adapter?.itemCount == 11 } // a page of ten and the loading footer
        // Newest first: of posts 0 to 11, position 0 shows Post 11.
        assertEquals("Post 11", text(gallery, 0, R.id.title))

        // Scrolling to the footer at position 10 asks for the next page. The remaining two posts
        // make 12 rows in all, with no footer.
        gallery.scrollToPosition(10)
        waitUntil { gallery.adapter?.itemCount == 12 } // the last page has no next: no footer
        gallery.scrollToPosition(11)
        assertEquals("Post 0", text(gallery, 11, R.id.title))
    }

    @Test
    fun exploreListsAllThenTheChannelsAndOpensAChannelFeedWithItsHeader() {
        signUp("ada")
        post("title" to "In art", "channel" to "art")
        post("title" to "Elsewhere")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_explore
        shadowOf(Looper.getMainLooper()).idle()
        val channels = main.findViewById<RecyclerView>(R.id.gallery)
        // One entry for all posts plus two channels, Art and News, gives three rows.
        waitUntil { channels.adapter?.itemCount == 3 }
        assertEquals(listOf("All posts", "Art", "News"), (0..2).map { text(channels, it, R.id.name) })

        channels.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = nextStarted(main)
        assertEquals("/posts?channel=art", intent.getStringExtra("feed_path"))
        val tiles = feed(intent).findViewById<RecyclerView>(R.id.gallery)
        // The channel header plus the one post in art make two rows; Elsewhere has no channel and
        // is left out.
        waitUntil { tiles.adapter?.itemCount == 2 }
        assertEquals("Art", text(tiles, 0, R.id.name))
        assertEquals("In art", text(tiles, 1, R.id.title))
    }

    @Test
    fun aTagFeedShowsItsPosts() {
        signUp("ada")
        post("title" to "Sky #blue")
        post("title" to "Sea")
        val feed = feed(Intent().putExtra("feed_path", "/tags/blue"))
        val tiles = feed.findViewById<RecyclerView>(R.id.gallery)
        // This tag feed shows no header row, so the single row is the one tagged post.
        waitUntil { tiles.adapter?.itemCount == 1 }
        assertEquals("#blue", feed.title)
        assertEquals("Sky #blue", text(tiles, 0, R.id.preview_title))
    }

    /**
     * NATIVE graphics mode lets the png helper produce real bitmaps for the uploaded images.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCollabFeedShowsItsHeaderAndOffersTheBaseImageAndANewRemix() {
        signUp("ada")
        val base = post("title" to "Base", "collaboration" to true, "allow_download" to true, image = png(8, 8, Color.RED))
        post("title" to "Remix", "collab" to base, "parent" to base, image = png(8, 8, Color.BLUE))
        val feed = feed(Intent().putExtra("collab_id", base).putExtra("feed_path", "/posts?collab_id=$base"))
        val tiles = feed.findViewById<RecyclerView>(R.id.gallery)
        // The header, the base post and the remix give three rows.
        waitUntil { tiles.adapter?.itemCount == 3 }
        assertEquals("Base", text(tiles, 0, R.id.title))
        assertEquals("Remixes: 1", text(tiles, 0, R.id.remix_count))
        // Called only to wait until row 1 is a bound post tile before its title's visibility is
        // checked.
        text(tiles, 1, R.id.title)
        assertEquals(View.GONE, tiles.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.title).visibility)

        // A new post from a collab feed carries the base as both collab_id and parent_id.
        clickMenuItem(feed, R.string.title_new_post)
        val editor = nextStarted(feed)
        assertEquals(PostEditorActivity::class.java.name, editor.component?.className)
        assertEquals(base, editor.getStringExtra("collab_id"))
        assertEquals(base, editor.getStringExtra("parent_id"))
        clickMenuItem(feed, R.string.download)
        assertEquals(ImageViewActivity::class.java.name, nextStarted(feed).component?.className)
    }
}
