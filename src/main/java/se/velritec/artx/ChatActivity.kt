/*
 * Shows one chat: it places a ChatFragment for the chat id passed in the intent and builds a
 * ChatViewModel for that id. Each time the observed chat changes, the action-bar header is rebuilt
 * from the chat. Tapping the header opens the other user's profile for private chats, or the
 * details screen otherwise.
 */
package se.velritec.artx

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import se.velritec.artx.databinding.ChatHeaderBinding
import se.velritec.artx.model.Chat
import se.velritec.artx.ui.chat.ChatDetailsFragment
import se.velritec.artx.ui.chat.ChatFragment
import se.velritec.artx.ui.chat.ChatViewModel

class ChatActivity : ThemedActivity() {
	companion object {
		const val CHAT_ID_EXTRA = "chat_id"
		const val CHAT_NAME_EXTRA = "chat_name"
	}

	private lateinit var chatId: String

	/**
	 * The factory reads chatId only when the model is first created, so viewModel must not be
	 * accessed until chatId is assigned in onCreate.
	 */
	private var factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			return ChatViewModel(chatId) as T
		}
	}

	private val viewModel: ChatViewModel by viewModels { factory }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.chat_activity)
		// A missing chat id extra throws here.
		chatId = intent.getStringExtra(CHAT_ID_EXTRA)!!
		title = null

		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment.
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction()
				.replace(R.id.container, ChatFragment.newInstance(chatId))
				.commitNow()
		}

		viewModel.chat.observe(this, Observer {
			updateHeader(it)
		})
	}

	private fun updateHeader(chat: Chat) {
		// A chat with no id leaves the current header unchanged.
		val chatId = chat.id ?: return

		// A new header view is inflated on every update and replaces the previous custom view.
		val view = ChatHeaderBinding.inflate(LayoutInflater.from(this), null, false)

		view.apply {
			if (chat.type == Chat.Type.PRIVATE) {
				// Private chats show the first participant who is not the current user; if there
				// is none, the chat name is shown with "-".
				val participant = chat.participants?.find { !it.isMe }
				if (participant != null) {
					name.text = participant.username
					description.text = participant.name
				} else {
					name.text = chat.name
					description.text = "-"
				}
			} else {
				name.text = chat.name
				description.text = chat.description
			}

			root.setOnClickListener {
				if (chat.type == Chat.Type.PRIVATE) {
					val intent = Intent(this@ChatActivity, ProfileActivity::class.java)
					// The first character of the chat name is dropped, e.g. "@artist" becomes
					// "artist".
					intent.putExtra("username", chat.name.drop(1))
					startActivity(intent)
				} else {
					// The back stack entry lets Back return from the details fragment to the chat.
					supportFragmentManager.beginTransaction()
						.replace(R.id.container, ChatDetailsFragment.newInstance(chatId), "chat_details")
						.addToBackStack(null)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commit()
				}
			}
		}

		Glide.with(this)
			.load(chat.icon.thumbUri)
			.circleCrop()
			.transition(DrawableTransitionOptions.withCrossFade())
			.into(view.icon)

		supportActionBar?.apply {
			setDisplayShowCustomEnabled(true)
			setCustomView(view.root)
			setTitle(null)
		}
	}
}
