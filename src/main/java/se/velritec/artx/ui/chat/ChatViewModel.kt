/*
 * Backs a chat screen by keeping one chat's details, its message list, the users present and the
 * users typing, and exposing each through LiveData. A Pusher presence channel named after the chat
 * id delivers these updates. Channel callbacks are wrapped in the small Runnable classes at the
 * end of the file and posted to `handler`, so the LiveData writes and list changes happen on the
 * handler's thread. Message history is fetched when the subscription succeeds and merged with
 * messages already received live. Screens call `start`/`stop` in pairs, and the socket disconnects
 * only after the last `stop` plus a grace delay.
 */
package se.velritec.artx.ui.chat

import android.net.Uri
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PresenceChannel
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import org.json.JSONObject
import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.model.Chat
import se.velritec.artx.model.ChatMessage
import se.velritec.artx.model.Community
import se.velritec.artx.model.Profile
import se.velritec.artx.model.PublishState
import se.velritec.artx.model.readChatMessageJson
import se.velritec.artx.model.readProfileJson
import java.util.Date

/**
 * `chatId` may be null, a value starting with "@" that is resolved to the chat's own id, or that
 * id itself; it is reassigned after resolution and after `saveChat`.
 */
class ChatViewModel(private var chatId: String?) : ViewModel() {
    /**
     * Number of `start` calls not yet matched by `stop`.
     */
    private var connectionCount = 0
    /**
     * True once `connect` has been called and not undone by `delayedDisconnect`, so a quick
     * stop/start pair reuses the open socket.
     */
    internal var hasConnected = false
    internal var pusher: Pusher? = null
    private var pusherChannel: PresenceChannel? = null
    /**
     * Time in milliseconds when `sendTyping` last passed its throttle.
     */
    private var lastTypingEventTime: Long = 0
    internal var handler: Handler
    private var messages: MutableList<ChatMessage> = ArrayList()
    /**
     * Decremented before each optimistic post, so pending messages get -1, -2, … as their second
     * constructor argument.
     */
    private var localId: Long = 0
    /**
     * Set once server history has been merged; `loadChat` uses it to decide whether an empty list
     * is worth publishing.
     */
    private var historyLoaded = false

    companion object {
        /**
         * Grace period between the last `stop` and the actual disconnect: 30 seconds.
         */
        const val CONNECTION_TIMEOUT_MS = 30000L
    }

    /**
     * Each entry is a sender id paired with the time its last typing event arrived.
     */
    private var typing: MutableList<Pair<String, Long>> = ArrayList()

    private val delayedDisconnect = Runnable {
        Log.d("artx", "Pusher delayed disconnect")
        pusher?.disconnect()
        hasConnected = false
    }

    /**
     * Reading `_chat` for the first time also starts `loadChat` for whatever `chatId` holds at
     * that moment.
     */
    private val _chat: MutableLiveData<Chat> by lazy {
        if (chatId != null) loadChat(chatId!!) // TODO: Handle error?
        MutableLiveData<Chat>()
    }
    val chat: LiveData<Chat>
        get() = _chat

    private val _chatMessages = MutableLiveData<List<ChatMessage>>()
    val chatMessages: LiveData<List<ChatMessage>>
        get() = _chatMessages

    internal val _presentUsers = MutableLiveData<List<Profile>>()
    val presentUsers: LiveData<List<Profile>>
        get() = _presentUsers

    private val _typingUsers = MutableLiveData<List<String>>()

    /**
     * Maps typing ids to usernames using the present-user list, so ids of users not listed as
     * present are dropped; each read of this getter builds a new mapped LiveData.
     */
    val typingUsers: LiveData<List<String>>
        get() = Transformations.map(_typingUsers) { typingIds ->
            presentUsers.value?.filter { profile -> profile.id in typingIds }?.map { profile -> profile.username }
                ?: listOf()
        }

    init {
        // Local copy lets the nullable property be smart-cast inside the branches below.
        val chatId = chatId
        if (chatId != null) {
            setupPusher()
            when {
                // A "@" id is first resolved through `loadChat`, and only the returned chat id is
                // used for the channel and later requests.
                chatId.startsWith("@") -> {
                    Community.instance.loadChat(chatId) { chat ->
                        if (chat != null) {
                            _chat.value = chat
                            val uuid = chat.id
                            if (uuid != null) {
                                this.chatId = uuid
                                setupChannel(uuid)
                            }
                        }
                    }
                }
                else -> { // The chat itself is loaded lazily by the _chat property
                    setupChannel(chatId)
                }
            }
        }
        // A Handler built without a Looper argument binds to the looper of the thread running this
        // initializer.
        handler = Handler()
    }

    /**
     * Only the first of overlapping starts acts: with two screens started, the count goes 0→1
     * (connects, cancels any pending disconnect) and then 1→2 (does nothing).
     */
    fun start() {
        if (connectionCount++ == 0) {
            handler.removeCallbacks(delayedDisconnect)
            if (!hasConnected) {
                Log.d("artx", "Pusher connect")
                pusher?.connect()
                hasConnected = true
            }
        }
    }

    /**
     * When the count falls back to zero the disconnect is scheduled rather than run, so a `start`
     * within 30 s cancels it and keeps the connection.
     */
    fun stop() {
        if (--connectionCount == 0) {
            handler.removeCallbacks(delayedDisconnect)
            handler.postDelayed(delayedDisconnect, CONNECTION_TIMEOUT_MS)
        }
    }

    /**
     * Disconnects at once and drops the client; a still-pending delayed disconnect is removed
     * first so it cannot run afterwards.
     */
    override fun onCleared() {
        super.onCleared()
        handler.removeCallbacks(delayedDisconnect)
        Log.d("artx", "Pusher disconnect")
        pusher?.disconnect()
        pusher = null
    }

    private inner class ConnectionListener : ConnectionEventListener {
        override fun onConnectionStateChange(change: ConnectionStateChange) {
            Log.d("artx", "State changed to ${change.currentState} from ${change.previousState}")
        }

        override fun onError(message: String, code: String?, e: java.lang.Exception?) {
            Log.d("artx", "Pusher connection error, code = $code, except = $e, message = $message")
        }
    }

    /**
     * Builds an encrypted client from the app's Pusher config, setting cluster, host and port only
     * when the config provides them.
     */
    private fun setupPusher() {
        val config = App.pusherConfig
        val options = PusherOptions()
            .setEncrypted(true)
        config.cluster?.let { cluster ->
            options.setCluster(cluster)
        }
        config.host?.let { host ->
            options.setHost(host)
        }
        config.port?.let { port ->
            options.setWssPort(port.toInt())
        }
        // Presence channels need server authorization; the request carries the app token as a
        // bearer header.
        val authorizer = HttpAuthorizer(config.authUrl.toString())
        authorizer.setHeaders(mapOf("Authorization" to "Bearer " + App.token))
        options.setAuthorizer(authorizer)
        pusher = Pusher(config.apiKey, options)
        pusher?.connection?.bind(ConnectionState.ALL, ConnectionListener())
    }

    /**
     * Subscribes to the chat's presence channel and binds only the "MessageSent" and
     * "client-typing" events, the two names `handleEvent` handles.
     */
    private fun setupChannel(id: String) {
        val channelName = "presence-chat.$id"
        pusherChannel = pusher?.subscribePresence(channelName, ChannelListener(), "MessageSent", "client-typing")
    }

    /**
     * Pusher calls these methods on its own threads, so most of them post a Runnable to `handler`
     * instead of touching LiveData directly.
     */
    inner class ChannelListener : PresenceChannelEventListener {
        val viewModel get() = this@ChatViewModel
        override fun onUsersInformationReceived(channelName: String, users: MutableSet<User>) {
            handler.post(SetPresentUsers(this, users))
        }

        override fun userUnsubscribed(channelName: String, user: User?) {
            val userInfo = user?.info ?: return
            val profile = readProfileJson(JSONObject(userInfo))
            handler.post(RemovePresentUser(this, profile))
        }

        override fun userSubscribed(channelName: String, user: User?) {
            val userInfo = user?.info ?: return
            val profile = readProfileJson(JSONObject(userInfo))
            handler.post(AddPresentUser(this, profile))
        }

        override fun onAuthenticationFailure(message: String?, e: java.lang.Exception?) {
            handler.post(ShowAuthFailure)
        }

        override fun onEvent(event: PusherEvent) {
            handler.post(DeliverEvent(this, event))
        }

        /**
         * Called directly rather than through `handler`; `loadMessages` does its LiveData writes
         * in the `loadChatMessages` callback.
         */
        override fun onSubscriptionSucceeded(channelName: String) {
            loadMessages()
        }
    }

    /**
     * Applies one channel event to the local state and republishes the affected LiveData.
     */
    fun handleEvent(event: PusherEvent) {
        when (event.eventName) {
            "MessageSent" -> {
                val message = readChatMessageJson(JSONObject(event.data))

                // Add the new message to the list
                val found = messages.find { it.id == message.id }
                if (found == null) {
                    messages.add(message)
                    // The same mutable list instance is republished each time, so observers see
                    // in-place changes.
                    _chatMessages.value = messages
                }

                // Clear typing entries related to the message
                typing.removeAll(IsTypingOfSender(message))
                _typingUsers.value = typing.map { it.first }
            }
            "client-typing" -> {
                // The event data is the typing user's id (see `sendTyping`); an existing entry
                // only has its time refreshed, so each id appears once.
                val index = typing.indexOfFirst { it.first == event.data }
                if (index != -1) {
                    typing.set(index, event.data to System.currentTimeMillis())
                } else {
                    typing.add(event.data to System.currentTimeMillis())
                }
                _typingUsers.value = typing.map { it.first }
            }
        }
    }

    /**
     * Drops entries at least 10 s old: an entry stamped at 1000 is removed on any call at 11000 or
     * later.
     */
    fun updateTyping() {
        typing.removeAll { t -> t.second + 10000 <= System.currentTimeMillis() }
        _typingUsers.value = typing.map { t -> t.first }
    }

    fun sendTyping() {
        val now = System.currentTimeMillis()
        // Sends at most one typing event per 5 s: after a send at 1000, calls up to 6000 do
        // nothing. The timestamp advances even when nothing was sent because the socket was not
        // connected or the user unknown.
        if (lastTypingEventTime + 5000 < now) {
            val me = Community.instance.me
            if (me != null && pusher?.connection?.state == ConnectionState.CONNECTED) {
                pusherChannel?.let {
                    if (it.isSubscribed) {
                        it.trigger("client-typing", me.id)
                    }
                }
            }
            lastTypingEventTime = now
        }
    }

    /**
     * Merges fetched history with messages already held. `firstId` is the numeric id of the last
     * fetched message, and local messages from the first one with a larger id onward are kept
     * after the history. Example: fetched ids 1–50, local ids 49, 50, 51 → offset 2 → result 1–50
     * followed by 51. With no larger local id, the history replaces the list.
     */
    private fun loadMessages() {
        chatId?.let { uuid ->
            Community.instance.loadChatMessages(uuid) { loadedMessages ->
                if (loadedMessages == null) return@loadChatMessages // TODO: Handle

                val firstId = loadedMessages.lastOrNull()?.id?.toIntOrNull() ?: 0
                val offset = messages.indexOfFirst { it.id.toInt() > firstId }
                if (offset != -1) {
                    messages = (loadedMessages + messages.subList(offset, messages.size)).toMutableList()
                } else {
                    messages.clear()
                    messages.addAll(loadedMessages)
                }

                historyLoaded = true
                // Messages are published only once the chat is known; otherwise `loadChat`
                // publishes them when the chat arrives.
                if (_chat.value != null) {
                    _chatMessages.value = messages
                }
            }
        }
    }

    /**
     * Adds the message at once as PENDING and republishes when the post callback returns. If there
     * is no socket id yet, nothing is added and a toast is shown.
     */
    fun postMessage(text: String) {
        chatId?.let { uuid ->
            pusher?.connection?.socketId?.let { socketId ->
                Community.instance.me?.let { me ->
                    messages.add(ChatMessage("0", --localId, "message", me, Date(), text, null, null, null, null, PublishState.PENDING))
                    _chatMessages.value = messages
                    Community.instance.postChatMessage(uuid, messages[messages.size - 1], socketId) {
                        _chatMessages.value = messages
                    }
                }
                // Makes the outer `let` non-null even when `me` is null, so the failure toast
                // appears only when the socket id is missing.
                Unit
            } ?: run { Toast.makeText(App.ctx, R.string.error_send_comment_failed, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Same optimistic flow as `postMessage`, with the image uri passed in two constructor slots
     * and no text.
     */
    fun postImage(uri: Uri) {
        chatId?.let { uuid ->
            pusher?.connection?.socketId?.let { socketId ->
                Community.instance.me?.let { me ->
                    messages.add(ChatMessage("0", --localId, "message", me, Date(), null, uri, uri, null, null, PublishState.PENDING))
                    _chatMessages.value = messages
                    Community.instance.postChatImage(uuid, messages[messages.size - 1], socketId) {
                        _chatMessages.value = messages
                    }
                }
                Unit
            } ?: run { Toast.makeText(App.ctx, R.string.error_send_comment_failed, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * A FAILED message exists only locally and is dropped without a request; any other message is
     * marked DELETING until the server answers.
     */
    fun removeMessage(message: ChatMessage) {
        chatId?.let { uuid ->
            pusher?.connection?.socketId?.let { socketId ->
                if (message.state == PublishState.FAILED) {
                    messages.remove(message)
                    _chatMessages.value = messages
                } else {
                    message.state = PublishState.DELETING
                    // Reassigning the current value notifies observers after an item inside the
                    // list was changed.
                    _chatMessages.value = _chatMessages.value
                    Community.instance.removeChatMessage(uuid, message.id, socketId) { success ->
                        message.state = PublishState.PUBLISHED
                        if (success) {
                            messages.remove(message)
                            _chatMessages.value = messages
                        } else {
                            _chatMessages.value = _chatMessages.value
                            Toast.makeText(App.ctx, R.string.error_delete_chat_message_failed, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } ?: run { Toast.makeText(App.ctx, R.string.error_send_comment_failed, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Shows a progress placeholder in the translation slot, then replaces it with the translation
     * or an error text; messages without text are ignored.
     */
    fun translateComment(message: ChatMessage) {
        message.text ?: return
        message.translatedText = App.ctx.getString(R.string.translate_progress)
        _chatMessages.value = _chatMessages.value
        Community.instance.translate(message.text) { translatedText, detectedLanguage ->
            if (translatedText != null) {
                message.translatedText = translatedText
                message.detectedLanguage = detectedLanguage
            } else {
                message.translatedText = App.ctx.getString(R.string.error_failed)
            }
            _chatMessages.value = _chatMessages.value
        }
    }

    /**
     * Replaces `_chat` with a fresh copy from the server and publishes any held messages that were
     * waiting for the chat.
     */
    fun loadChat(chatId: String) {
        Community.instance.loadChat(chatId) { chat ->
            if (chat != null) {
                _chat.value = chat
                // Avoids emitting an empty list before history has loaded, which the screen would
                // show as an empty chat.
                if (messages.isNotEmpty() || historyLoaded) {
                    _chatMessages.value = messages
                }
            } else {
                Toast.makeText(App.ctx, R.string.error_load_chat_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * On success, `chatId` follows the returned chat's id, so later calls target the saved chat;
     * it becomes null if the returned chat is null.
     */
    fun saveChat(chat: Chat, callback: (Boolean) -> Unit) {
        Community.instance.saveChat(chat) { success, updatedChat ->
            if (success) {
                _chat.value = updatedChat
                this.chatId = updatedChat?.id
            }
            callback(success)
        }
    }

    /**
     * On success the chat is reloaded to pick up the new participant list. A 403 error code picks
     * the forbidden message, and every other failure picks the generic one.
     */
    fun addUser(profileId: String, username: String) {
        chatId?.let { uuid ->
            Community.instance.addChatParticipant(uuid, profileId) { success, errorCode ->
                if (success) {
                    val text = App.ctx.getString(R.string.chat_participant_added, username)
                    Toast.makeText(App.ctx, text, Toast.LENGTH_SHORT).show()
                    loadChat(uuid)
                } else {
                    val errorTextRes = when (errorCode) {
                        403 -> R.string.error_add_chat_participant_forbidden
                        else -> R.string.error_add_chat_participant_failed
                    }
                    Toast.makeText(App.ctx, errorTextRes, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * On success the participant is filtered out locally instead of reloading, then `_chat` is
     * reassigned so observers see the mutated object.
     */
    fun removeUser(profileId: String, username: String) {
        chatId?.let { uuid ->
            Community.instance.removeChatParticipant(uuid, profileId) { success ->
                if (success) {
                    val text = App.ctx.getString(R.string.chat_participant_removed, username)
                    Toast.makeText(App.ctx, text, Toast.LENGTH_SHORT).show()
                    _chat.value?.run {
                        participants = participants?.filter { it.id != profileId }
                    }
                    _chat.value = _chat.value
                } else {
                    Toast.makeText(App.ctx, R.string.error_remove_chat_participant_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Removes the current user from the chat and, on success, from the local participant list in
     * the same way as `removeUser`.
     */
    fun leave() {
        chatId?.let { uuid ->
            Community.instance.me?.let { me ->
                Community.instance.removeChatParticipant(uuid, me.id) { success ->
                    if (success) {
                        _chat.value?.run {
                            participants = participants?.filter { it.id != me.id }
                        }
                        _chat.value = _chat.value
                    } else {
                        Toast.makeText(App.ctx, R.string.error_leave_chat_failed, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Updates the local chat with a copy whose `mutedUntil` is Date(0), without reloading from the
     * server.
     */
    fun mute() {
        chatId?.let { uuid ->
            Community.instance.muteChatNotifications(uuid) { success ->
                if (success) {
                    _chat.value = _chat.value?.copy(mutedUntil = Date(0))
                } else {
                    Toast.makeText(App.ctx, R.string.error_generic_try_again, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Clearing `mutedUntil` to null marks the local copy as unmuted.
     */
    fun unmute() {
        chatId?.let { uuid ->
            Community.instance.unmuteChatNotifications(uuid) { success ->
                if (success) {
                    _chat.value = _chat.value?.copy(mutedUntil = null)
                } else {
                    Toast.makeText(App.ctx, R.string.error_generic_try_again, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

/**
 * Replaces the whole present-user list with the members reported on subscription; a null set
 * clears it to null.
 */
private class SetPresentUsers(val listener: ChatViewModel.ChannelListener, val users: Set<User>?) : Runnable {
    override fun run() {
        listener.viewModel._presentUsers.value = users?.map {
            readProfileJson(JSONObject(it.info))
        }
    }
}

/**
 * Removes by profile id; it does nothing while the list is still null.
 */
private class RemovePresentUser(val listener: ChatViewModel.ChannelListener, val profile: Profile) : Runnable {
    override fun run() {
        listener.viewModel._presentUsers.value = listener.viewModel._presentUsers.value?.filter { it.id != profile.id }
    }
}

/**
 * Ignores joins until the initial member list exists, and ignores ids already present, so the list
 * holds no duplicates.
 */
private class AddPresentUser(val listener: ChatViewModel.ChannelListener, val profile: Profile) : Runnable {
    override fun run() {
        val presentUsers = listener.viewModel._presentUsers.value ?: return
        if (presentUsers.find { it.id == profile.id } == null)
            listener.viewModel._presentUsers.value = presentUsers.plus(profile)
    }
}

/**
 * Shown when the presence channel could not be authorized.
 */
private object ShowAuthFailure : Runnable {
    override fun run() {
        Toast.makeText(App.ctx, R.string.error_chat_auth_failed, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Hands the event to `handleEvent` on the handler's thread; a null event is ignored.
 */
private class DeliverEvent(val listener: ChatViewModel.ChannelListener, val event: PusherEvent?) : Runnable {
    override fun run() {
        event?.let { listener.viewModel.handleEvent(it) }
    }
}

/**
 * Predicate for `removeAll` that matches typing entries whose id equals the message's profile id.
 */
private class IsTypingOfSender(val message: ChatMessage) : ((Pair<String, Long>) -> Boolean) {
    override fun invoke(entry: Pair<String, Long>): Boolean =
        entry.first == message.profile.id
}
