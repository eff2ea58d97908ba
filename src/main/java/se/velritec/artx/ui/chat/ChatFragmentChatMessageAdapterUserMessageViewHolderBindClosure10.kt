package se.velritec.artx.ui.chat

import android.view.View

internal class ChatFragmentChatMessageAdapterUserMessageViewHolderBindClosure10(
	private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder
) : View.OnClickListener {
	override fun onClick(view: View) {
		holder.adapter.showCommentMenu(holder.adapterPosition)
	}
}
