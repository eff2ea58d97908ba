package se.velritec.artx.ui.chat

import android.content.DialogInterface

import se.velritec.artx.model.ChatMessage

internal class ChatFragmentChatMessageAdapterConfirmRemoveClosure(
	private val adapter: ChatFragment.ChatMessageAdapter,
	private val message: ChatMessage
) :
	DialogInterface.OnClickListener {
	override fun onClick(di: DialogInterface?, i: Int) {
		adapter.remove(message)
	}
}
