package se.velritec.artx.ui.chat

import android.content.Intent
import android.view.View

import se.velritec.artx.ProfileActivity
import se.velritec.artx.model.ChatMessage

internal class ChatFragmentChatMessageAdapterUserMessageViewHolderBindClosure11(
	private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder,
	private val message: ChatMessage
) :
	View.OnClickListener {
	override fun onClick(view: View) {
		val intent = Intent(holder.adapter.fragment.activity, ProfileActivity::class.java)
		intent.putExtra("username", message.profile.username)
		holder.adapter.fragment.startActivity(intent)
	}
}
