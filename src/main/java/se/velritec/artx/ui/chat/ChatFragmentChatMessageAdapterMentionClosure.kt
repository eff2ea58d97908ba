package se.velritec.artx.ui.chat

import android.content.Context
import android.view.inputmethod.InputMethodManager

internal class ChatFragmentChatMessageAdapterMentionClosure(private val adapter: ChatFragment.ChatMessageAdapter) : Runnable {
	override fun run() {
		(adapter.fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
			.showSoftInput(adapter.fragment.binding.newComment, InputMethodManager.SHOW_IMPLICIT)
	}
}
