/*
 * Runs the chat screens end to end against the in-memory community server that the StandIns rule
 * provides: rooms are ChatActivity instances built by Robolectric, driven through their
 * ChatFragment, ChatViewModel and dialogs. Each test signs accounts up with signUp, and the last
 * account signed up is the current user. To act as someone else, a test swaps App.token (and
 * Community.me where the view model reads it), then swaps back. Calls are asynchronous, so the
 * tests block on await for callback results and poll with waitUntil for LiveData and view state;
 * the main looper is idled explicitly before views are read.
 */
package se.velritec.artx.ui

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pusher.client.channel.PusherEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.velritec.artx.App
import se.velritec.artx.ChatActivity
import se.velritec.artx.ChatEditorActivity
import se.velritec.artx.MainActivity
import se.velritec.artx.nextStarted
import org.robolectric.Shadows.shadowOf
import se.velritec.artx.R
import se.velritec.artx.StandIns
import se.velritec.artx.await
import se.velritec.artx.model.Chat
import se.velritec.artx.model.ChatMessage
import se.velritec.artx.model.Community
import se.velritec.artx.model.Icon
import se.velritec.artx.model.Profile
import se.velritec.artx.model.PublishState
import se.velritec.artx.signUp
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import se.velritec.artx.ui.chat.ChatDetailsFragment
import se.velritec.artx.ui.chat.ChatFragment
import se.velritec.artx.ui.chat.ChatParticipantListFragment
import se.velritec.artx.ui.chat.ChatViewModel
import se.velritec.artx.waitUntil
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * standIns.stubs.community is the in-memory server itself, used to add a public chat directly.
     */
    @get:Rule
    val standIns = StandIns()

    /**
     * Community is a single shared instance; the tests mutate its me as well as App.token to
     * change who is acting.
     */
    private val community = Community.instance

    /** Makes a group chat of the app's user with [members] added. */
    private fun groupChat(vararg members: Profile): Chat {
        // The current user creates the chat, so the server makes them its only participant and its
        // moderator; the saveChat callback's two values are packed into a Pair so that await can
        // return them. The chat is unwrapped with !!, so a failed save fails the test here.
        val chat = await<Pair<Boolean, Chat?>> { cb -> community.saveChat(Chat(name = "Painters", type = Chat.Type.GROUP,
                icon = Icon(null), allowImages = true, mutedUntil = null)) { ok, c -> cb(ok to c) } }.second!!
        for (member in members) {
            // Adding needs a moderator, which holds because the creator is still the current user;
            // the result code is ignored.
            await<Pair<Boolean, Int?>> { cb -> community.addChatParticipant(chat.id!!, member.id) { ok, code -> cb(ok to code) } }
        }
        return chat
    }

    private fun openRoom(chatId: String): Pair<ChatActivity, ChatFragment> {
        // chatId may be a numeric chat id or "@username" for a private chat; setup() runs the
        // activity through create, start and resume.
        val room = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra(ChatActivity.CHAT_ID_EXTRA, chatId)).setup().get()
        // The cast fails the test if the container holds anything but a ChatFragment.
        return room to room.supportFragmentManager.findFragmentById(R.id.container) as ChatFragment
    }

    @Test
    fun aMessageSentInTheRoomIsStoredAndAnotherMembersMessageArrivesLive() {
        val bob = signUp("bob")
        // Bob's token is kept so that the test can act as him after ada signs up and becomes the
        // current user.
        val bobToken = App.token
        val ada = signUp("ada")
        val chat = groupChat(bob)

        val (room, fragment) = openRoom(chat.id!!)
        // Waits for the history to load, so the sent message lands in a loaded list.
        waitUntil { fragment.viewModel.chatMessages.value != null }

        fragment.binding.newComment.setText("Hello")
        fragment.binding.sendBtn.performClick()
        // The new message is the last in the list and turns PUBLISHED only once the server has
        // accepted it.
        waitUntil { fragment.viewModel.chatMessages.value?.lastOrNull()?.state == PublishState.PUBLISHED }
        // an own message's white text stands on an opaque bubble
        shadowOf(Looper.getMainLooper()).idle()
        val bubble = fragment.binding.messages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.message)
        // An alpha of 255 means a fully opaque ColorDrawable behind the bubble.
        assertEquals(255, android.graphics.Color.alpha((bubble.background as android.graphics.drawable.ColorDrawable).color))

        // the message menu: copy, reply (a mention of the author) and, for moderators, translate
        fun pick(option: Int) {
            // Opens the menu of message 0 and clicks the option by its index in the latest dialog:
            // 0 is reply, 1 copy and 2 translate, as the assertions below show.
            fragment.viewAdapter.showCommentMenu(0)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option)
        }
        pick(1)
        assertEquals("Hello", (room.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
                .primaryClip!!.getItemAt(0).text.toString())
        pick(0)
        assertEquals("@ada ", fragment.binding.newComment.text.toString())
        // Translate is only offered to moderators, so the local user is given that role before
        // option 2 is picked.
        community.me = ada.copy(role = "moderator")
        pick(2)
        // The in-memory server returns the text unchanged with detected language "und", so the
        // translation equals the original.
        waitUntil { fragment.viewModel.chatMessages.value!![0].detectedLanguage == "und" }
        assertEquals("Hello", fragment.viewModel.chatMessages.value!![0].translatedText)

        // With bob's token, Community's requests are made as bob; the server broadcasts the
        // message on the chat's presence channel, which is how it reaches ada's open room without
        // a reload.
        App.token = bobToken
        await<Boolean> { cb -> community.postChatMessage(chat.id!!, ChatMessage("0", 0, "message", bob, Date(), "Hi Ada",
                null, null, null, null, PublishState.PENDING), "none", cb) }
        waitUntil { fragment.viewModel.chatMessages.value?.size == 2 }
        // Order matters: ada's own message first, then bob's later one.
        assertEquals(listOf("Hello", "Hi Ada"), fragment.viewModel.chatMessages.value!!.map { it.text })
    }

    @Test
    fun aNewGroupChatIsSavedListedAndOpened() {
        val bob = signUp("bob")
        signUp("ada")
        // With no chat in its intent, the editor creates a new group chat.
        val editor = Robolectric.buildActivity(ChatEditorActivity::class.java).setup().get()
        editor.findViewById<EditText>(R.id.name).setText("Painters")
        shadowOf(Looper.getMainLooper()).idle()
        // Runs the options menu item with id 0; the editor finishes once the save has gone
        // through, which the next line waits for.
        shadowOf(editor).optionsMenu.performIdentifierAction(0, 0)
        waitUntil { editor.isFinishing }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_chat
        // The chat tab is the first child of the nav host's fragment, and its own children hold
        // the mine and public lists.
        fun tabs() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.firstOrNull()
        /** The list of the tab whose fragment has [tag]. */
        fun chats(tag: String = "chats") = tabs()?.childFragmentManager?.findFragmentByTag(tag)?.view?.findViewById<RecyclerView>(R.id.chats)
        waitUntil { chats()?.adapter?.itemCount == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the row starts the room; nextStarted gives the intent it started, without
        // running it.
        chats()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val room = nextStarted(main)
        assertEquals(ChatActivity::class.java.name, room.component?.className)
        val chatId = room.getStringExtra(ChatActivity.CHAT_ID_EXTRA)!!
        // The chat is loaded back from the server by the id in the intent to check what was
        // stored.
        val chat = await<Chat?> { community.loadChat(chatId, it) }!!
        assertEquals("Painters", chat.name)

        // renaming the chat (ChatUpdateEvent) reloads the list
        await<Boolean> { cb -> community.saveChat(chat.copy(name = "Poets")) { ok, _ -> cb(ok) } }
        waitUntil { chats()!!.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<android.widget.TextView>(R.id.name)?.text == "Poets" }

        // removing another member keeps the chat listed; leaving it (ChatRemoveEvent) takes it off the list
        await<Pair<Boolean, Int?>> { cb -> community.addChatParticipant(chatId, bob.id) { ok, code -> cb(ok to code) } }
        await<Boolean> { cb -> community.removeChatParticipant(chatId, bob.id) { cb(it) } }
        // Checked without waiting: removing bob does not touch ada's membership, so the list keeps
        // its one chat.
        assertEquals(1, chats()!!.adapter?.itemCount)
        // Removing the current user is leaving; the server lists only chats the user is in, so the
        // list empties once the removal event arrives.
        await<Boolean> { cb -> community.removeChatParticipant(chatId, community.me!!.id) { cb(it) } }
        waitUntil { chats()!!.adapter?.itemCount == 0 }

        // the public tab lists the public chats
        standIns.stubs.community.addPublicChat("Everyone", null)
        val tabLayout = tabs()!!.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)
        // The tab bar has exactly two tabs in this order: mine, then public.
        assertEquals(listOf(main.getString(R.string.chat_tab_mine), main.getString(R.string.chat_tab_public)),
                (0..1).map { tabLayout.getTabAt(it)!!.text.toString() })
        tabLayout.getTabAt(1)!!.select()
        // The public list lives in a fragment tagged "public_chats" and shows only after its tab
        // is selected.
        waitUntil { chats("public_chats")?.adapter?.itemCount == 1 }
    }

    @Test
    fun aPrivateChatIsOpenedByUsernameAndItsNotificationsMuted() {
        signUp("bob")
        signUp("ada")
        // Opening "@bob" makes the server find or create the private chat between ada and bob.
        val (room, fragment) = openRoom("@bob")
        waitUntil { fragment.viewModel.chat.value != null }
        val chat = fragment.viewModel.chat.value!!
        // A private chat's name is "@" plus the other participant's username, not a stored name.
        assertEquals("@bob", chat.name)
        assertEquals(Chat.Type.PRIVATE, chat.type)
        // its header opens bob's profile
        waitUntil { room.supportActionBar?.customView != null }
        room.supportActionBar!!.customView.performClick()
        // The header starts the profile screen with the username as an extra.
        assertEquals("bob", nextStarted(room).getStringExtra("username"))

        fragment.viewModel.mute()
        // The view model's copy of the chat updates first; the next line then checks that the
        // server stored the mute too.
        waitUntil { fragment.viewModel.chat.value?.mutedUntil != null }
        waitUntil { await<Chat?> { community.loadChat(chat.id!!, it) }?.mutedUntil != null }
        fragment.viewModel.unmute()
        // After unmute, muted_until goes back to null on the server.
        waitUntil { await<Chat?> { community.loadChat(chat.id!!, it) }?.mutedUntil == null }
    }

    @Test
    fun aMessageIsKeptOnceAndTypingShowsForTenSeconds() {
        val ada = signUp("ada")
        // A view model with no chat id and without start() is fed events by hand, so no network is
        // involved.
        val viewModel = ChatViewModel(null)
        // The message is quoted with JSONObject.quote because a Pusher event's data is a JSON
        // string holding the payload.
        val message = """{"id": "5", "type": "message", "text": "Hi", "created_at": 1700000000, "profile": {"id": ${ada.id}, "username": "ada"}}"""
        viewModel.handleEvent(PusherEvent.fromJson("""{"event": "MessageSent", "channel": "c", "data": ${JSONObject.quote(message)}}"""))
        viewModel.handleEvent(PusherEvent.fromJson("""{"event": "MessageSent", "channel": "c", "data": ${JSONObject.quote(message)}}"""))
        // The same MessageSent with id 5 arrives twice and is kept once, so incoming messages are
        // deduplicated by id.
        assertEquals(1, viewModel.chatMessages.value?.size)

        // The typing event carries only a user id, which is resolved against present users, so ada
        // is made present directly.
        viewModel._presentUsers.value = listOf(ada)
        val typing = viewModel.typingUsers
        // The empty observer keeps typingUsers active so that its value is computed.
        typing.observeForever {}
        viewModel.handleEvent(PusherEvent.fromJson("""{"event": "client-typing", "channel": "c", "data": "${ada.id}"}"""))
        assertEquals(listOf("ada"), typing.value)
        // typing is shown for ten seconds of the device's clock
        Thread.sleep(10_100)
        viewModel.updateTyping()
        assertEquals(emptyList<String>(), typing.value)
    }

    @Test
    fun participantsAreAddedFromSearchAndRemovedAndLeavingClosesTheRoom() {
        val bob = signUp("bob")
        val ada = signUp("ada")
        // A chat with ada as its only member and moderator; bob is added below from the search
        // result.
        val chat = groupChat()
        val (room, fragment) = openRoom(chat.id!!)
        waitUntil { fragment.viewModel.chat.value != null }
        // The menu is rebuilt after the chat has loaded so that its items reflect the chat.
        room.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        // Menu item 0 opens the participant list, which is found by its "chat_participants" tag.
        shadowOf(room).optionsMenu.performIdentifierAction(0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val participants = room.supportFragmentManager.findFragmentByTag("chat_participants") as ChatParticipantListFragment
        fun members() = await<Chat?> { community.loadChat(chat.id!!, it) }!!.participants!!.map { it.username }

        @Suppress("DEPRECATION")
        participants.onActivityResult(1, Activity.RESULT_OK, Intent().putExtra("profile_id", bob.id).putExtra("username", "bob"))
        // Members stay in join order: the creator ada, then bob.
        waitUntil { members() == listOf("ada", "bob") }

        participants.onUserSelected(bob)
        // Item 0 of the member dialog removes the selected user.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { members() == listOf("ada") }

        participants.onUserSelected(ada)
        // Removing ada herself is leaving the chat; the server allows this for oneself even
        // without moderator rights.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { members().isEmpty() }
        // back in the room, a chat that no longer has the user closes
        room.onBackPressed()
        waitUntil { room.isFinishing }
    }

    @Test
    fun anImageIsSentAnOwnMessageRemovedAndAnotherMembersTypingShowsLive() {
        val bob = signUp("bob")
        val bobToken = App.token
        val ada = signUp("ada")
        val chat = groupChat(bob)
        val viewModel = openRoom(chat.id!!).second.viewModel
        waitUntil { viewModel.chatMessages.value != null }

        // as the picker hands it over: a content URI
        val image = android.net.Uri.parse("content://media/external/images/media/7")
        // The content URI is backed by the Base64-decoded 1x1 PNG, so postImage reads real image
        // bytes through the content resolver.
        shadowOf(App.ctx.contentResolver).registerInputStream(image, java.io.ByteArrayInputStream(android.util.Base64.decode(PNG, 0)))
        viewModel.postImage(image)
        waitUntil { viewModel.chatMessages.value?.singleOrNull()?.state == PublishState.PUBLISHED }
        // The server reports the image format it detected, here "png", and it ends up as the
        // message's mimeType.
        assertEquals("png", viewModel.chatMessages.value!!.single().image?.mimeType)
        // Waits for the room's Pusher connection before going on to removal and the presence
        // checks.
        waitUntil { viewModel.pusher?.connection?.state == com.pusher.client.connection.ConnectionState.CONNECTED }
        viewModel.removeMessage(viewModel.chatMessages.value!!.single())
        waitUntil { viewModel.chatMessages.value!!.isEmpty() }
        // The message must also be gone from the server's history, not only from the local list.
        waitUntil { await<List<ChatMessage>?> { community.loadChatMessages(chat.id!!, it) }!!.isEmpty() }

        // bob joins the room from his own device and types
        App.token = bobToken
        // Community.me is bob so that the second view model treats bob as its own user.
        community.me = bob
        // A second view model in the same process stands for bob's device; start() loads the chat
        // and subscribes to its presence channel.
        val bobsRoom = ChatViewModel(chat.id).apply { start() }
        val typing = viewModel.typingUsers.also { it.observeForever {} }
        // Both conditions are needed: ada's room must see bob present, and bob must be subscribed,
        // before his client events can reach her.
        waitUntil { viewModel.presentUsers.value?.any { it.id == bob.id } == true &&
                bobsRoom.pusher?.getPresenceChannel("presence-chat.${chat.id}")?.isSubscribed == true }
        // his room's empty history is shown even though its chat loaded after it
        waitUntil { bobsRoom.chatMessages.value == emptyList<ChatMessage>() }
        waitUntil {
            // Typing is sent again on each poll, since one event sent before delivery is ready
            // would be lost.
            bobsRoom.sendTyping()
            typing.value == listOf("bob")
        }
        // a member who is no moderator is told that he may not add anyone (403)
        bobsRoom.addUser(ada.id, "ada")
        waitUntil { ShadowToast.getTextOfLatestToast() == App.ctx.getString(R.string.error_add_chat_participant_forbidden) }
        community.me = ada
    }

    @Test
    fun theDetailsMuteListModeratorsAndEditTheChat() {
        signUp("ada")
        // Ada creates the chat and is its moderator, so the moderator and edit options apply.
        val chat = groupChat()
        val room = openRoom(chat.id!!).first
        // a tap on the group chat's header opens its details
        waitUntil { room.supportActionBar?.customView != null }
        room.supportActionBar!!.customView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(room.supportFragmentManager.findFragmentByTag("chat_details") is ChatDetailsFragment)
        val notifications = room.findViewById<android.widget.CompoundButton>(R.id.notifications)
        // The switch becomes visible only once the chat has loaded.
        waitUntil { notifications.visibility == android.view.View.VISIBLE }
        assertEquals(listOf(room.getString(R.string.title_notifications), room.getString(R.string.settings_moderators)),
                listOf(notifications.text.toString(), room.findViewById<android.widget.TextView>(R.id.moderators).text.toString()))
        // Unchecking notifications mutes the chat, which is checked on the server rather than in
        // the view.
        notifications.isChecked = false
        waitUntil { await<Chat?> { community.loadChat(chat.id!!, it) }?.mutedUntil != null }

        room.findViewById<android.view.View>(R.id.moderators).performClick()
        // The moderators entry starts a list screen with the path "chats/<id>/moderators".
        assertEquals("chats/${chat.id}/moderators", nextStarted(room).getStringExtra("path"))

        // Menu item 0 first opens the editor inside the room; the wait below lets it fill the form
        // from the chat before the name is changed.
        shadowOf(room).optionsMenu.performIdentifierAction(0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val name = room.findViewById<EditText>(R.id.name)
        waitUntil { name.text.toString() == "Painters" }
        name.setText("Painters and poets")
        // Pressing item 0 again, now in the editor, saves the new name.
        shadowOf(room).optionsMenu.performIdentifierAction(0, 0)
        waitUntil { await<Chat?> { community.loadChat(chat.id!!, it) }?.name == "Painters and poets" }
    }

    companion object {
        /** A 1x1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
