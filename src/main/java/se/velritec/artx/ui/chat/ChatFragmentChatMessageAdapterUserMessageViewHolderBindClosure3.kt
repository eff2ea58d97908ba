package se.velritec.artx.ui.chat

import android.view.View

import se.velritec.artx.model.ChatMessage

internal class ChatFragmentChatMessageAdapterUserMessageViewHolderBindClosure3(
	private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder,
	private val message: ChatMessage
) :
	View.OnClickListener {
	override fun onClick(view: View) {
		holder.adapter.mention(message.profile.username)
	}
}
