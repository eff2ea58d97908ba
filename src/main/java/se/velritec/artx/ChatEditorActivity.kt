/*
 * Hosts a ChatEditorFragment and finishes with RESULT_OK once the fragment reports that the chat
 * was saved.
 */
package se.velritec.artx

import android.app.Activity
import android.os.Bundle
import se.velritec.artx.model.Chat
import se.velritec.artx.ui.chat.ChatEditorFragment

class ChatEditorActivity : ThemedActivity(), ChatEditorFragment.ChatEditorFragmentListener {
	companion object {
		const val CHAT_ID_EXTRA = "chat_id"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_chat_editor)

		if (savedInstanceState == null) {
			supportActionBar?.setDisplayHomeAsUpEnabled(false)

			// With no chat id, the fragment gets null and the title shows creation instead of
			// editing.
			val chatId = intent.getStringExtra(CHAT_ID_EXTRA)
			setTitle(if (chatId != null) R.string.chat_edit else R.string.chat_create)
			supportFragmentManager.beginTransaction()
				.replace(R.id.container, ChatEditorFragment.newInstance(chatId))
				.commitNow()
		}
	}

	override fun onChatSaved(chat: Chat) {
		// No result data is set, so callers learn only that a save happened.
		setResult(Activity.RESULT_OK)
		finish()
	}
}
