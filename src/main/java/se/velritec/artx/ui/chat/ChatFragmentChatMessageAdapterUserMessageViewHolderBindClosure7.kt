package se.velritec.artx.ui.chat

import android.content.Intent
import android.view.View

import se.velritec.artx.ImageViewActivity
import se.velritec.artx.model.ChatMessage

internal class ChatFragmentChatMessageAdapterUserMessageViewHolderBindClosure7(
	private val holder: ChatFragment.ChatMessageAdapter.UserMessageViewHolder,
	private val message: ChatMessage
) :
	View.OnClickListener {
	override fun onClick(view: View) {
		val imageUrl = message.imageUrl
		if (imageUrl != null) {
			val intent = Intent(holder.imageView.context, ImageViewActivity::class.java)
			intent.data = imageUrl
			intent.putExtra("file_name", "${message.profile.username}-${System.currentTimeMillis()}")
			intent.putExtra("file_type", message.imageType)
			holder.adapter.fragment.startActivity(intent)
		}
	}
}
