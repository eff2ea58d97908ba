package se.velritec.artx

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.util.Date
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
import org.robolectric.shadows.ShadowAlertDialog
import se.velritec.artx.model.ApiResponse
import se.velritec.artx.model.Community
import se.velritec.artx.model.Feed
import se.velritec.artx.model.Post
import se.velritec.artx.model.Profile
import se.velritec.artx.ui.UserListAdapter
import se.velritec.artx.ui.feed.FeedAdapterBase
import se.velritec.artx.ui.feed.FeedFragment
import se.velritec.artx.ui.profile.ProfileFragment

@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    @get:Rule
    val standIns = StandIns()

    /**
     * This is a getter, not an initialized property, because stubs is only assigned in the rule's
     * before(), which runs after the test class is constructed.
     */
    private val server get() = standIns.stubs.community

    /**
     * Runs only the main-looper work that is already due and leaves the looper's clock where it
     * is, unlike waitUntil.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The text of a view in the profile's header (the posts below it have names too). */
    private fun header(activity: Activity, id: Int) =
            fragment<ProfileFragment>(activity).requireView().findViewById<View>(R.id.header).findViewById<TextView>(id).text.toString()

    /**
     * Searches the activity's fragments, then their child fragments and their grandchildren, and
     * returns the first fragment of type T. It throws if none is found. Fragments can appear twice
     * in the flattened list, which first() tolerates.
     */
    private inline fun <reified T : Fragment> fragment(activity: Activity): T =
            (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                    .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<T>().first()

    /** Taps [view], which opens a user list, and returns that list once it has [count] users. */
    private fun userList(view: View, count: Int): RecyclerView {
        // Under Robolectric the tap only records the intent it starts. The next line builds the
        // list activity from that intent.
        view.performClick()
        val list = Robolectric.buildActivity(UserListActivity::class.java, nextStarted(view.context as Activity)).setup().get()
        // Waiting for the item count alone is not enough, because idle then runs the pending
        // layout so that findViewHolderForAdapterPosition finds bound rows.
        return list.findViewById<RecyclerView>(R.id.users).also { users ->
            waitUntil { users.adapter?.itemCount == count }
            idle()
        }
    }

    /**
     * Adds a text post as [me] with an empty id and every option turned off, then blocks until the
     * server's response comes back.
     */
    private fun post(me: Profile, title: String) = await<ApiResponse> {
        Community.instance.addPost(Post(id = "", profile = me, time = Date(), type = "text", title = title, sensitive = false,
                allowDownload = false, disableComments = false, allowCollaboration = false), it)
    }

    /** Opens the profile of [username] (the user's own without one) once it has loaded. */
    private fun profile(username: String? = null): ProfileActivity {
        // A null username asks for the signed-in user's own profile. The header's name stays empty
        // until the profile has loaded.
        val intent = Intent(App.ctx, ProfileActivity::class.java).putExtra("username", username)
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get().also { activity ->
            waitUntil { header(activity, R.id.name).isNotEmpty() }
        }
    }

    /** Taps the item of the options menu that has this title. */
    private fun tapMenu(activity: Activity, title: String) {
        // Runs any pending menu rebuild first, so titles that depend on state, such as Block or
        // Unblock, are current.
        idle()
        val menu = shadowOf(activity).optionsMenu as MenuBuilder
        // Throws if no visible item carries this exact title.
        menu.performItemAction(menu.visibleItems.first { it.title == title }, 0)
    }

    private fun confirm() {
        // Presses the positive button of the most recently shown alert dialog, so a dialog must
        // already be showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun posts(activity: Activity) = fragment<FeedFragment>(activity).binding.gallery

    /**
     * Reads the titles straight from the adapter's items, so posts that are not laid out yet are
     * included too.
     */
    private fun RecyclerView.titles() = (adapter as FeedAdapterBase).items.map { it.title }

    @Test
    fun theProfileTabShowsMyHeaderPostsAndAbout() {
        // signUp capitalizes the first letter for the display name, so "ada" is shown as "Ada".
        val me = signUp("ada")
        post(me, "Mine")
        // Gives ada a badge with a one-byte image, so that the About tab has one badge at position
        // 0.
        server.award("ada", "First post", "Posted once", byteArrayOf(1))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        // Lets the fragment transaction that the navigation change queues run before the header is
        // read.
        idle()
        waitUntil { header(main, R.id.name) == "Ada" }
        assertEquals("@ada", header(main, R.id.username))
        assertEquals("0 following", header(main, R.id.follow_count))
        waitUntil { posts(main).titles() == listOf("Mine") }

        // Tab 1 holds the About page, with the member number and the badges.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle()
        assertEquals("Member #${me.id}", text(main, R.id.member_number))
        val badges = main.findViewById<RecyclerView>(R.id.badges)
        val badge = badges.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("First post", badge.findViewById<TextView>(R.id.name).text)
        badge.findViewById<View>(R.id.image).performClick()
        idle()
        // Tapping a badge image shows a fragment tagged "achievement" that carries the badge's
        // description.
        val dialog = main.supportFragmentManager.findFragmentByTag("achievement")!!.requireView()
        assertEquals("Posted once", dialog.findViewById<TextView>(R.id.description).text.toString())
    }

    @Test
    fun anotherUsersProfileShowsTheirHeaderAndPosts() {
        // bob signs up and posts first, then ada signs up last, so she is the one who views bob's
        // profile.
        post(signUp("bob"), "Bob's")
        signUp("ada")
        val bob = profile("bob")
        assertEquals("Bob", header(bob, R.id.name))
        assertEquals(View.VISIBLE, bob.findViewById<View>(R.id.follow_btn).visibility)
        waitUntil { posts(bob).titles() == listOf("Bob's") }
    }

    @Test
    fun followAndUnfollowChangeTheCountsAndTheListsOpenProfiles() {
        signUp("bob")
        signUp("ada")
        val bob = profile("bob")
        assertEquals("0 followers", header(bob, R.id.follower_count))
        // Following takes effect at once, while unfollowing further down needs a confirmation
        // dialog.
        bob.findViewById<View>(R.id.follow_btn).performClick()
        waitUntil { header(bob, R.id.follower_count) == "1 followers" }
        assertEquals("Unfollow", header(bob, R.id.follow_btn))
        val followers = userList(bob.findViewById(R.id.follower_count), 1)
        followers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The only follower is ada, and tapping her row opens her profile by username.
        assertEquals("ada", nextStarted(followers.context as Activity).getStringExtra("username"))
        // a row bound again to a user with no username keeps nothing of the last one
        val adapter = followers.adapter as UserListAdapter
        // Position 1 now holds a profile with an empty username, and the view holder already bound
        // to position 0 is bound again to it.
        adapter.items = listOf(adapter.items[0], Profile("0", ""))
        val row = followers.findViewHolderForAdapterPosition(0) as UserListAdapter.ViewHolder
        adapter.onBindViewHolder(row, 1)
        assertEquals("", row.name.text.toString())
        row.row.performClick()
        // A row without a username starts no activity when tapped.
        assertNull(shadowOf(followers.context as Activity).nextStartedActivity)

        // ada's own profile shows the follow that she just made.
        val mine = profile()
        assertEquals("1 following", header(mine, R.id.follow_count))
        val following = userList(mine.findViewById(R.id.follow_count), 1)
        assertEquals("bob", following.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.username).text)

        bob.findViewById<View>(R.id.follow_btn).performClick()
        confirm()
        waitUntil { header(bob, R.id.follower_count) == "0 followers" }
        assertEquals("Follow", header(bob, R.id.follow_btn))
    }

    @Test
    fun blockAndUnblockFromTheProfileAndTheBlockedListInSettings() {
        signUp("bob")
        signUp("ada")
        val bob = profile("bob")
        tapMenu(bob, "Block @bob")
        confirm()
        // The block confirmation changes the header's notice to name the blocked user.
        waitUntil { header(bob, R.id.block_info) == "You have blocked @bob" }

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // Calls the preference click handler directly instead of tapping the preference. This
        // opens the blocked-users list.
        fragment.onPreferenceTreeClick(fragment.findPreference(settings.getString(R.string.key_blocked_users))!!)
        val list = Robolectric.buildActivity(UserListActivity::class.java, nextStarted(settings)).setup().get()
        val users = list.findViewById<RecyclerView>(R.id.users)
        waitUntil { users.adapter?.itemCount == 1 }
        idle()
        assertEquals("bob", users.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.username).text)

        // Unblocking shows no confirmation, and the notice is hidden once the block is lifted.
        tapMenu(bob, "Unblock @bob")
        waitUntil { bob.findViewById<View>(R.id.block_info).visibility == View.GONE }
    }

    @Test
    fun aSuspendedAccountShowsItsAdminBlock() {
        signUp("bob")
        signUp("ada")
        server.suspend("bob", null)
        assertEquals("This account is suspended", header(profile("bob"), R.id.block_info))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editingMyProfileUploadsItsImagesAndRefreshesIt() {
        signUp("ada")
        val mine = profile()
        tapMenu(mine, "Edit profile")
        // The own profile's Edit profile item starts the editor for a result. The editor is built
        // from that recorded intent.
        val editor = Robolectric.buildActivity(ProfileEditorActivity::class.java, shadowOf(mine).nextStartedActivityForResult.intent).setup().get()
        waitUntil { editor.findViewById<View>(R.id.profile_view).visibility == View.VISIBLE }
        // the storage permission that the editor asks for as it opens is answered first
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        editor.findViewById<EditText>(R.id.name).setText("Ada L")
        editor.findViewById<EditText>(R.id.about).setText("Draws")
        // Each image button gets its own PNG file, 8 px for the profile image and 16 px for the
        // backdrop. The file names come from the sizes, so the two files do not overwrite each
        // other.
        for ((button, size) in listOf(R.id.profile_image to 8, R.id.backdrop_btn to 16)) {
            val image = File(App.ctx.cacheDir, "$size.png")
            image.outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            editor.findViewById<View>(button).performClick()
            val pick = shadowOf(editor).nextStartedActivityForResult
            // Answers the picker the button started by returning the file's URI as the picked
            // image.
            shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        tapMenu(editor, "Save")
        // Saving finishes the editor with RESULT_OK once the save is done. The profile activity
        // then reloads and shows the new name.
        waitUntil { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)

        waitUntil { header(mine, R.id.name) == "Ada L" }
        val saved = await<Profile?> { cb -> Community.instance.loadMyProfile { profile, _ -> cb(profile) } }!!
        assertEquals("Draws", saved.description)
        for (uri in listOf(saved.profileImageUri, saved.backdropImageUri)) {
            // The picked images were file URIs under the cache directory, so paths that begin with
            // /images/ show that the saved profile points at stored copies, not at the local
            // files.
            assertTrue(uri!!.path!!.startsWith("/images/"))
        }
    }

    @Test
    fun aTakenUsernameShowsItsError() {
        signUp("bob")
        signUp("ada")
        // With no intent extras the editor opens the signed-in user's profile, which is ada's.
        val editor = Robolectric.buildActivity(ProfileEditorActivity::class.java).setup().get()
        waitUntil { editor.findViewById<View>(R.id.profile_view).visibility == View.VISIBLE }
        editor.findViewById<EditText>(R.id.username).setText("bob")
        tapMenu(editor, "Save")
        // Saving here first shows a dialog that must be confirmed before the request is sent.
        confirm()
        waitUntil { editor.findViewById<View>(R.id.error_message).visibility == View.VISIBLE }
        assertEquals("That username is taken", text(editor, R.id.error_message))
    }

    @Test
    fun sharingAProfileSendsItsLink() {
        signUp("bob")
        signUp("ada")
        val bob = profile("bob")
        tapMenu(bob, "Share")
        // Share starts a chooser. The send intent inside its EXTRA_INTENT carries the profile link
        // as text.
        val share = nextStarted(bob).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Community.instance.profileLink("bob"), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theChatButtonOpensAPrivateChatWhenMessagesAreAllowed() {
        signUp("bob")
        // Runs while bob is still the signed-in user, so only bob turns off accepting messages
        // from everyone.
        await<Boolean> { Community.instance.updateSettings(listOf("accept_all_messages" to false), it) }
        signUp("cy")
        signUp("ada")
        // bob's chat button is hidden, while cy, who kept the default setting, gets a chat with id
        // "@cy".
        assertEquals(View.GONE, profile("bob").findViewById<View>(R.id.chat_btn).visibility)

        val cy = profile("cy")
        cy.findViewById<View>(R.id.chat_btn).performClick()
        val chat = nextStarted(cy)
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals("@cy", chat.getStringExtra("chat_id"))

        val mine = profile()
        mine.findViewById<View>(R.id.chat_btn).performClick()
        // The chat button on the user's own profile opens a chat whose id is the user's own
        // handle.
        assertEquals("@ada", nextStarted(mine).getStringExtra("chat_id"))
    }

    @Test
    fun aNotificationOpensItsPostElseItsProfile() {
        val ada = signUp("ada")
        val bob = signUp("bob")
        // bob is signed in here, so bob follows ada. Signing ada up again then makes her the user
        // who follows bob.
        await<Boolean> { Community.instance.follow(ada.id, it) }
        signUp("ada")
        await<Boolean> { Community.instance.follow(bob.id, it) }
        signUp("bob")
        // bob is signed in again to post, and ada signs in last to read her notifications. She
        // expects two: bob's follow and bob's post.
        post(bob, "News")
        signUp("ada")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_notifications
        // Uses safe calls because the notifications list does not exist until the tab's fragment
        // has been created.
        waitUntil { main.findViewById<RecyclerView>(R.id.notifications)?.adapter?.itemCount == 2 }
        val list = main.findViewById<RecyclerView>(R.id.notifications)
        idle()
        // The rows are found by their text, since the test does not rely on the order of the
        // notifications.
        val rows = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        rows.first { it.findViewById<TextView>(R.id.text).text == "bob started following you" }.performClick()
        val profile = nextStarted(main)
        assertEquals(ProfileActivity::class.java.name, profile.component?.className)
        assertEquals("bob", profile.getStringExtra("username"))
        rows.first { it.findViewById<TextView>(R.id.text).text == "bob wrote a new post" }.performClick()
        val open = nextStarted(main)
        assertEquals(PostViewActivity::class.java.name, open.component?.className)
        // The post notification opens the newest post in bob's feed by its id.
        assertEquals(await<Feed?> { Community.instance.loadFeed("users/@bob/posts", null, it) }!!.items[0].id, open.getStringExtra("post_id"))
    }
}
