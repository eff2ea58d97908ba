/*
 * Shows one chat as a scrolling message list with a text box, an image picker and a typing line,
 * backed by an activity-scoped ChatViewModel built for the chat id in the fragment arguments. Data
 * flows one way. The view model's chat, message and typing LiveData feed ChatObserver,
 * MessagesObserver and updateTypingStatus, which fill the adapter and toggle views. User actions
 * such as send, pick image, reply, copy, translate, remove and leave call back into the view
 * model. The shared stickToBottom flag, set by sends and by scrolling, decides whether new
 * messages are scrolled into view. Two timers run between onStart and onStop: one rebinds rows
 * every minute to refresh relative times, the other calls updateTyping every second.
 */
package se.velritec.artx.ui.chat

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import se.velritec.artx.ImageViewActivity
import se.velritec.artx.ProfileActivity
import se.velritec.artx.R
import se.velritec.artx.databinding.ChatFragmentBinding
import se.velritec.artx.model.Chat
import se.velritec.artx.model.ChatMessage
import se.velritec.artx.model.Community
import se.velritec.artx.model.PublishState
import se.velritec.artx.ui.linkifyTags
import se.velritec.artx.utils.relativeDateText
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference

/**
 * View types returned by getItemViewType. Only a message whose type string is exactly "message"
 * gets TYPE_MESSAGE; every other value, including null, is drawn with the system-message layout.
 */
private const val TYPE_MESSAGE = 1
private const val TYPE_SYSTEM = 2

/** The chat room: the message list, typing status and the input for text and image messages. */
class ChatFragment : Fragment() {

    companion object {
        private const val ARG_CHAT_ID = "chat_id"
        /**
         * Both values are used as the initial delay and as the period, so the first timestamp
         * refresh happens one minute after onStart and the first typing update after one second.
         */
        private const val TIMESTAMP_REFRESH_MS = 60000L
        private const val TYPING_REFRESH_MS = 1000L

        /**
         * The chat id must travel in the arguments bundle rather than a constructor, so it
         * survives the fragment being recreated by the system; onCreate reads it back.
         */
        fun newInstance(chatId: String): ChatFragment {
            val fragment = ChatFragment()
            fragment.arguments = bundleOf(ARG_CHAT_ID to chatId)
            return fragment
        }
    }

    private lateinit var chatId: String
    internal lateinit var binding: ChatFragmentBinding
    lateinit var chat: Chat
    lateinit var viewAdapter: ChatMessageAdapter
    lateinit var listView: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    /**
     * True while the user is at the bottom of the list. Scrolling sets it, and sending text or an
     * image forces it true. MessagesObserver and the layout listener only auto-scroll while it
     * holds.
     */
    var stickToBottom = true
        private set
    /**
     * Makes the first message delivery after a view is created jump straight to the end instead of
     * animating. onCreateView resets it because the fragment instance can outlive its view.
     */
    var firstLoad = true

    private var timestampTimer: Timer? = null
    private var typingTimer: Timer? = null

    // Builds the activity-scoped view model for this fragment's chat; shared with ChatActivity
    private var factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // chatId is only read when the delegate below is first accessed, which happens after
            // onCreate has set it. If the activity already holds a ChatViewModel, the provider
            // returns that one and this factory is not called at all, so the existing model's chat
            // id wins.
            return ChatViewModel(chatId) as T
        }
    }
    val viewModel: ChatViewModel by activityViewModels { factory }

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is started. A null uri means the picker was cancelled, and nothing is
     * posted.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            stickToBottom = true
            viewModel.postImage(uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Throws if the fragment was created without newInstance, since every later view model
        // call depends on this id.
        chatId = requireArguments().getString(ARG_CHAT_ID)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChatFragmentBinding.inflate(inflater, container, false)
        firstLoad = true
        stickToBottom = true

        viewAdapter = ChatMessageAdapter()
        layoutManager = LinearLayoutManager(context).apply {
            // Lays items out from the bottom, so a short conversation sits against the input box
            // and the newest message is the anchor.
            stackFromEnd = true
        }
        listView = binding.messages
        listView.layoutManager = layoutManager
        listView.adapter = viewAdapter
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only when nothing is left below, so
                    // stickToBottom becomes true exactly when scrolling stops at the end of the
                    // list.
                    stickToBottom = !recyclerView.canScrollVertically(1)
                }
            }
        })
        // Keep the latest message in view when the keyboard shrinks the list
        listView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom && stickToBottom && viewAdapter.itemCount > 0) {
                // Posted so the scroll runs after the shrunken layout pass finishes. Scrolling
                // inside the listener would use the old height.
                listView.post { listView.scrollToPosition(viewAdapter.itemCount - 1) }
            }
        }

        binding.sendBtn.setImageResource(R.drawable.ic_send_24dp)
        binding.sendBtn.contentDescription = getString(R.string.send)
        // Starts disabled. The text watcher below enables it once the box holds any non-whitespace
        // character.
        binding.sendBtn.isEnabled = false
        binding.sendBtn.setOnClickListener { send() }

        binding.imageBtn.setImageResource(R.drawable.ic_image_24dp)
        binding.imageBtn.contentDescription = getString(R.string.select_image)
        binding.imageBtn.setOnClickListener { pickImage.launch("image/*") }

        binding.newComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Also fires when send() clears the box, which disables the button again.
                binding.sendBtn.isEnabled = s.isNotBlank()
                if (s.isNotBlank()) {
                    // Called on every edit that leaves non-blank text, so each keystroke reports
                    // typing. Clearing the box sends nothing.
                    viewModel.sendTyping()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Placeholder symbols: no string resources exist yet for the muted-notifications banner
        binding.notificationStatus.text = "\uD83D\uDD15"
        binding.notificationsOnBtn.text = "\uD83D\uDD14"
        binding.notificationsOnBtn.setOnClickListener { viewModel.unmute() }

        // Before the first chat arrives this hides the image button. The chat property lives on
        // the fragment, so after the view is recreated it already reflects the last known chat.
        updateImageBtn()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are not duplicated when the view is recreated.
        initObservers()
    }

    // Observing viewModel.chat loads the chat through the view model
    private fun initObservers() {
        viewModel.chat.observe(viewLifecycleOwner, ChatObserver(this))
        viewModel.chatMessages.observe(viewLifecycleOwner, MessagesObserver(this))
        // The null guard turns a null list into an empty one, which hides the typing line.
        viewModel.typingUsers.observe(viewLifecycleOwner, Observer<List<String>> { usernames ->
            updateTypingStatus(usernames ?: listOf())
        })
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()

        // A new Timer is created on every start because onStop cancels the old one, and a
        // cancelled Timer cannot be scheduled again. Both tasks run on the timer's own thread and
        // hop to the UI thread.
        timestampTimer = Timer().apply {
            scheduleAtFixedRate(RefreshTimestampsTask(this@ChatFragment), TIMESTAMP_REFRESH_MS, TIMESTAMP_REFRESH_MS)
        }
        typingTimer = Timer().apply {
            scheduleAtFixedRate(UpdateTypingTask(this@ChatFragment), TYPING_REFRESH_MS, TYPING_REFRESH_MS)
        }
    }

    override fun onStop() {
        super.onStop()
        timestampTimer?.cancel()
        timestampTimer = null
        typingTimer?.cancel()
        typingTimer = null

        // Stops the view model after the timers are cancelled, so no further updateTyping calls
        // reach it once stopped.
        viewModel.stop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Returns with an empty menu until ChatObserver has stored a chat. ChatObserver then
        // invalidates the options menu, so this runs again with data.
        if (!::chat.isInitialized) return
        val chat = chat
        val uuid = chat.id ?: return

        // Private chats get no items. Any other type gets the participants and details items, and
        // only GROUP chats also get the leave item, so a chat that is neither private nor group
        // shows two items.
        if (chat.type != Chat.Type.PRIVATE) {
            menu.add(R.string.users)?.apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setIcon(R.drawable.ic_group_24dp)
                setOnMenuItemClickListener {
                    open(ChatParticipantListFragment.newInstance(uuid), "chat_participants")
                    true
                }
            }
            // The chat's own name is the title of the details item, so it appears as text in the
            // overflow or as the tooltip of the info icon.
            menu.add(chat.name)?.apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setIcon(R.drawable.ic_info_24dp)
                setOnMenuItemClickListener {
                    open(ChatDetailsFragment.newInstance(uuid), "chat_details")
                    true
                }
            }
        }
        if (chat.type == Chat.Type.GROUP) {
            menu.add(R.string.chat_leave_chat)?.apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                setOnMenuItemClickListener {
                    confirmLeave()
                    true
                }
            }
        }
    }

    /**
     * Swaps this fragment out of the activity's container and adds the change to the back stack,
     * so Back returns to the chat. It does nothing if the fragment is detached.
     */
    private fun open(fragment: Fragment, tag: String) {
        activity?.let {
            it.supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit()
        }
    }

    private fun confirmLeave() {
        AlertDialog.Builder(context)
                .setTitle(chat.name)
                .setMessage(R.string.chat_leave_chat)
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.leave() }
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show()
    }

    private fun send() {
        // Trims before posting, so "  hi  " is sent as "hi"; a whitespace-only box sends nothing.
        val text = binding.newComment.text.trim()
        if (text.isNotBlank()) {
            stickToBottom = true
            viewModel.postMessage(text.toString())
            // The box is cleared only after postMessage has been called, and clearing it fires the
            // text watcher, which disables the send button.
            binding.newComment.setText("")
        }
    }

    fun updateImageBtn() {
        // An uninitialized chat counts as not allowing images, so this is safe to call before the
        // first chat arrives.
        val allowImages = ::chat.isInitialized && chat.allowImages
        binding.imageBtn.visibility = if (allowImages) View.VISIBLE else View.GONE
    }

    fun updateNotificationStatus() {
        // Reads chat without an initialization check, so it must only run after a chat has been
        // stored; ChatObserver calls it right after setting one. Public chats never show the
        // banner, and other chats show it whenever mutedUntil is set.
        val muted = chat.type != Chat.Type.PUBLIC && chat.mutedUntil != null
        binding.notificationBanner.visibility = if (muted) View.VISIBLE else View.GONE
    }

    private fun updateTypingStatus(usernames: List<String>) {
        if (usernames.isEmpty()) {
            binding.statusContainer.visibility = View.GONE
            binding.status.text = ""
        } else {
            // Two typists render as "alice, bob …": names joined by a comma and space, followed by
            // an ellipsis.
            binding.status.text = "${usernames.joinToString(", ")} \u2026"
            binding.statusContainer.visibility = View.VISIBLE
        }
    }

    /** Scrolls slower than the default smooth scroller and stops with the target at the bottom. */
    inner class SoftScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int = SNAP_TO_END

        /**
         * calculateSpeedPerPixel returns time per pixel, so doubling it halves the scroll speed.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                2f * super.calculateSpeedPerPixel(displayMetrics)
    }

    inner class ChatMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val fragment: ChatFragment
            get() = this@ChatFragment

        /**
         * Holds its own mutable copy supplied by MessagesObserver. setItems swaps the reference
         * without notifying, so the caller must call notifyDataSetChanged afterwards.
         */
        private var messages: MutableList<ChatMessage> = ArrayList()

        fun setItems(items: MutableList<ChatMessage>) {
            messages = items
        }

        override fun getItemCount(): Int = messages.size

        override fun getItemViewType(position: Int): Int =
                if (messages[position].type == "message") TYPE_MESSAGE else TYPE_SYSTEM

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_MESSAGE) {
                UserMessageViewHolder(inflater.inflate(R.layout.chat_message_item, parent, false))
            } else {
                SystemMessageViewHolder(inflater.inflate(R.layout.chat_system_message_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            when (holder) {
                is UserMessageViewHolder -> holder.bind(message)
                is SystemMessageViewHolder -> holder.bind(message)
            }
        }

        fun showCommentMenu(position: Int) {
            // Guards against clicks on rows that are being removed (NO_POSITION) or positions that
            // are stale after the list shrank.
            if (position == RecyclerView.NO_POSITION || position >= messages.size) return
            val message = messages[position]
            // Options are appended in a fixed order: reply, then copy and translate when there is
            // text, then remove. CommentMenuChoice maps the tapped index back through this same
            // array. For example, a non-moderator's own text message yields reply, copy, remove,
            // and tapping index 2 resolves to remove.
            val options = AtomicReference<Array<Int>?>(arrayOf(R.string.post_comment_reply))
            if (!message.text.isNullOrBlank()) {
                options.set(options.get()!! + R.string.copy)
                if (Community.instance.me?.hasModeratorRole == true) {
                    // Translation is offered only to moderators and only for messages with text.
                    options.set(options.get()!! + R.string.translate_with_google)
                }
            }
            val me = Community.instance.me
            // Authors can remove their own messages, and moderators can remove anyone's.
            if (me != null && (message.profile.id == me.id || me.hasModeratorRole)) {
                options.set(options.get()!! + R.string.remove)
            }
            AlertDialog.Builder(context)
                    .setItems(options.get()!!.map { i -> getString(i) }.toTypedArray(),
                            CommentMenuChoice(this, options, message))
                    .show()
        }

        fun mention(username: String) {
            var curText = binding.newComment.text.toString()
            val emptyText = curText.isEmpty()
            // Adds a separating space unless the box is empty or already ends in one: "hi" becomes
            // "hi @bob ", "hi " becomes "hi @bob ", and "" becomes "@bob ".
            if (!emptyText && curText.lastOrNull() != ' ') {
                curText += " "
            }

            val newText = "${curText}@${username} "
            binding.newComment.setText(newText)
            // Puts the cursor after the trailing space, so typing continues right after the
            // mention.
            binding.newComment.setSelection(newText.length)
            // The keyboard is raised only when the box was empty. The 200 ms delay lets the focus
            // change settle before showSoftInput is asked to open it.
            if (emptyText) {
                binding.newComment.requestFocus()
                binding.newComment.postDelayed(ShowKeyboardForMention(this), 200)
            }
        }

        fun copy(text: String) {
            val context = activity ?: return
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(getString(R.string.comment), text)
            // Setting the clipboard can throw SecurityException. It is caught so the failure is
            // shown as a long toast with the exception text instead of crashing.
            try {
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
            } catch (ex: SecurityException) {
                Toast.makeText(context, getString(R.string.error_copy_to_clipboard_denied, ex.localizedMessage), Toast.LENGTH_LONG).show()
            }
        }

        fun confirmRemove(message: ChatMessage) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.post_comment_remove_confirm)
                    .setPositiveButton(R.string.remove, RemoveConfirmedMessage(this, message))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(true)
                    .show()
        }

        fun remove(message: ChatMessage) {
            viewModel.removeMessage(message)
            // Redraws every row after asking the view model to remove the message.
            notifyDataSetChanged()
        }

        inner class UserMessageViewHolder(row: View) : RecyclerView.ViewHolder(row) {
            val adapter: ChatMessageAdapter
                get() = this@ChatMessageAdapter

            private val profileImage: ImageView = row.findViewById(R.id.profile_image)
            private val username: TextView = row.findViewById(R.id.username)
            private val name: TextView = row.findViewById(R.id.name)
            private val messageView: View = row.findViewById(R.id.message)
            private val text: TextView = row.findViewById(R.id.text)
            val imageView: ImageView = row.findViewById(R.id.image)
            private val translatedHeader: TextView = row.findViewById(R.id.translation_header)
            private val translatedText: TextView = row.findViewById(R.id.translated_text)
            private val time: TextView = row.findViewById(R.id.time)
            /**
             * Captured once when the holder is built, before bind recolors anything. A recycled
             * row can then return from white to the layout's original color for other users'
             * messages.
             */
            private val defaultTextColor = text.currentTextColor

            fun bind(message: ChatMessage) {
                val isMe = message.profile.isMe
                messageView.setBackgroundResource(if (isMe) R.drawable.chat_bubble_me else R.drawable.chat_bubble)
                val padding = Rect()
                // Copies the bubble drawable's inner padding onto the time label, so the timestamp
                // lines up with the text inside whichever bubble was chosen.
                messageView.background?.getPadding(padding)
                time.setPadding(padding.left, 0, padding.right, 0)
                val textColor = if (isMe) Color.WHITE else defaultTextColor

                username.text = message.profile.username
                username.setTextColor(textColor)
                username.setOnClickListener(MentionAuthor(this, message))
                name.text = message.profile.name ?: ""
                name.setTextColor(textColor)
                profileImage.setOnClickListener(OpenAuthorProfile(this, message))
                Glide.with(profileImage)
                        .load(message.profile.profileImageUri)
                        .circleCrop()
                        .into(profileImage)

                val messageText = message.text
                // Each branch sets visibility, text and listeners, because holders are recycled
                // and would otherwise keep values from an earlier message.
                if (messageText.isNullOrBlank()) {
                    text.visibility = View.GONE
                    text.text = ""
                } else {
                    text.visibility = View.VISIBLE
                    text.setTextColor(textColor)
                    text.setLinkTextColor(textColor)
                    text.text = messageText
                    text.linkifyTags()
                }
                // Failed messages are dimmed to 30% opacity for both text and image, while their
                // time label shows the error text.
                text.alpha = if (message.state == PublishState.FAILED) 0.3F else 1F
                // Text gets its own click listener as well as the row, so taps on the text view
                // still open the menu.
                text.setOnClickListener(ShowCommentMenu(this))

                // The preview URL is preferred for display. Opening the full image in
                // OpenMessageImage uses imageUrl only, so a message with only a preview shows it
                // but does nothing on tap.
                val imageUri = message.imagePreviewUrl ?: message.imageUrl
                if (imageUri != null) {
                    imageView.visibility = View.VISIBLE
                    imageView.alpha = if (message.state == PublishState.FAILED) 0.3F else 1F
                    imageView.setOnClickListener(OpenMessageImage(this, message))
                    Glide.with(imageView)
                            .load(imageUri)
                            .into(imageView)
                } else {
                    // Clears any pending or finished Glide load, so a recycled row does not later
                    // show another message's image.
                    Glide.with(imageView).clear(imageView)
                    imageView.setOnClickListener(null)
                    imageView.visibility = View.GONE
                }

                val translation = message.translatedText
                if (translation != null) {
                    translatedHeader.visibility = View.VISIBLE
                    translatedText.visibility = View.VISIBLE
                    translatedHeader.setTextColor(textColor)
                    translatedText.setTextColor(textColor)
                    translatedText.setLinkTextColor(textColor)
                    val headerBase = getString(R.string.translated_by_google)
                    val headerPrefix: String? = message.detectedLanguage
                    // With a detected language the header reads "<language> -
                    // <translated_by_google text>"; without one it is just the base string.
                    translatedHeader.text = if (headerPrefix != null) "$headerPrefix - $headerBase" else headerBase
                    translatedText.text = translation
                    translatedText.linkifyTags()
                } else {
                    translatedHeader.visibility = View.GONE
                    translatedText.visibility = View.GONE
                    translatedText.text = ""
                }

                // Any state other than these three shows a relative time. The minute timer rebinds
                // all rows, so this text keeps updating while the chat is open.
                time.text = when (message.state) {
                    PublishState.PENDING -> getString(R.string.sending)
                    PublishState.DELETING -> getString(R.string.removing)
                    PublishState.FAILED -> getString(R.string.error_failed)
                    else -> relativeDateText(time.context, message.createdAt)
                }

                itemView.setOnClickListener(ShowCommentMenu(this))
            }
        }

        inner class SystemMessageViewHolder(row: View) : RecyclerView.ViewHolder(row) {
            /**
             * System messages show plain text, with tags linked, and have no click actions.
             */
            private val text: TextView = row.findViewById(R.id.text)

            fun bind(message: ChatMessage) {
                text.text = message.text ?: ""
                text.linkifyTags()
            }
        }
    }
}

private class ChatObserver(val fragment: ChatFragment) : Observer<Chat> {
    /**
     * Runs each time the chat LiveData changes and is the only place the fragment's chat is set.
     * Rows are rebound and the menu rebuilt so both reflect the new chat.
     */
    override fun onChanged(chat: Chat) {
        fragment.chat = chat

        fragment.viewAdapter.notifyDataSetChanged()
        fragment.activity?.invalidateOptionsMenu()

        // Leave the chat once the current user is no longer among its participants
        if (chat.participants?.any {
                it.id == Community.instance.me?.id
            } == false) {
            // Posted rather than called directly, so Back runs after this observer callback
            // returns and the remaining updates below still apply to the current view.
            Handler().post { fragment.activity?.onBackPressed() }
        }

        fragment.updateImageBtn()
        fragment.updateNotificationStatus()
    }
}

private class MessagesObserver(val fragment: ChatFragment) : Observer<List<ChatMessage>> {
    override fun onChanged(messages: List<ChatMessage>) {
        // The spinner is hidden on the first delivery, even when it holds no messages.
        fragment.binding.progress.visibility = View.GONE

        // Copies the list, so the adapter never shares the view model's list instance.
        fragment.viewAdapter.setItems(messages.toMutableList())
        fragment.viewAdapter.notifyDataSetChanged()

        if (fragment.stickToBottom && fragment.viewAdapter.itemCount > 0) {
            if (fragment.firstLoad) {
                // The first delivery for this view jumps to the end without animation, so opening
                // a long chat does not visibly scroll through history.
                fragment.listView.scrollToPosition(fragment.viewAdapter.itemCount - 1)
            } else {
                // Posted so notifyDataSetChanged has been laid out before the last visible
                // position is read.
                fragment.listView.post {
                    // Scroll smoothly only when the list is already near the bottom
                    if (fragment.layoutManager.findLastVisibleItemPosition() >= fragment.viewAdapter.itemCount - 3) {
                        val lm = fragment.layoutManager
                        val scroller = fragment.SoftScroller(fragment.listView.context)
                        // messages.size equals the adapter's item count here, because setItems was
                        // given a copy of this same list.
                        scroller.targetPosition = messages.size - 1
                        lm.startSmoothScroll(scroller)
                    } else {
                        fragment.listView.scrollToPosition(fragment.viewAdapter.itemCount - 1)
                    }
                }
            }
        }

        // Cleared after every delivery, including an empty one, so the next delivery animates even
        // if the first held nothing.
        fragment.firstLoad = false
    }
}

private class RefreshTimestampsTask(val fragment: ChatFragment) : TimerTask() {
    override fun run() {
        // Runs on the timer thread, so the rebind is posted to the UI thread. A fragment that is
        // no longer attached has a null activity, and the tick is skipped.
        fragment.activity?.runOnUiThread { fragment.viewAdapter.notifyDataSetChanged() }
    }
}

private class UpdateTypingTask(val fragment: ChatFragment) : TimerTask() {
    override fun run() {
        // The view model is only touched on the UI thread, and only while the fragment is attached
        // to an activity.
        fragment.activity?.runOnUiThread { fragment.viewModel.updateTyping() }
    }
}

private class CommentMenuChoice(
    private val adapter: ChatFragment.ChatMessageAdapter,
    private val options: AtomicReference<Array<Int>?>,
    private val message: ChatMessage
) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Looks up the tapped index in the option array built by showCommentMenu, so the dialog
        // labels and this dispatch cannot disagree about order.
        when (options.get()!![which]) {
            R.string.copy -> {
                val text = message.text
                // A message whose text became null after the menu opened is not copied.
                if (text == null) {
                    return
                } else {
                    adapter.copy(text)
                }
            }
            R.string.post_comment_reply -> adapter.mention(message.profile.username)
            // Removal goes through a second confirmation dialog rather than acting immediately.
            R.string.remove -> adapter.confirmRemove(message)
            R.string.translate_with_google -> adapter.fragment.viewModel.translateComment(message)
        }
    }
}

private class ShowKeyboardForMention(private val adapter: ChatFragment.ChatMessageAdapter) : Runnable {
    override fun run() {
        (adapter.fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(adapter.fragment.binding.newComment, InputMethodManager.SHOW_IMPLICIT)
    }
}

private class RemoveConfirmedMessage(
    private val adapter: ChatFragment.ChatMessageAdapter,
    private val message: ChatMessage
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only the positive button is wired to this listener, so which is not consulted.
        adapter.remove(message)
    }
}

private class MentionAuthor(
    private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder,
    private val message: ChatMessage
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Tapping the author's username inserts an @mention of them into the input box.
        holder.adapter.mention(message.profile.username)
    }
}

private class OpenAuthorProfile(
    private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder,
    private val message: ChatMessage
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(holder.adapter.fragment.activity, ProfileActivity::class.java)
        // ProfileActivity receives the author by username under the "username" extra, not by id.
        intent.putExtra("username", message.profile.username)
        holder.adapter.fragment.startActivity(intent)
    }
}

private class ShowCommentMenu(
    private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        // adapterPosition is read at click time, so the menu targets the row's current position
        // even after the list changed since binding. A row being removed yields NO_POSITION, which
        // showCommentMenu ignores.
        holder.adapter.showCommentMenu(holder.adapterPosition)
    }
}

private class OpenMessageImage(
    private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder,
    private val message: ChatMessage
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val imageUrl = message.imageUrl
        if (imageUrl != null) {
            val intent = Intent(holder.imageView.context, ImageViewActivity::class.java)
            intent.data = imageUrl
            // The suggested file name is the author's username followed by the current time in
            // milliseconds, for example "bob-1700000000000", so repeated opens get distinct names.
            intent.putExtra("file_name", "${message.profile.username}-${System.currentTimeMillis()}")
            intent.putExtra("file_type", message.imageType)
            holder.adapter.fragment.startActivity(intent)
        }
    }
}

