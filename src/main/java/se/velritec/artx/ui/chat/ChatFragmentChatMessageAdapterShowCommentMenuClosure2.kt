package se.velritec.artx.ui.chat

import android.content.DialogInterface

import java.util.concurrent.atomic.AtomicReference

import se.velritec.artx.R
import se.velritec.artx.model.ChatMessage

internal class ChatFragmentChatMessageAdapterShowCommentMenuClosure2(
	private val adapter: ChatFragment.ChatMessageAdapter,
	private val options: AtomicReference<Array<Int>?>,
	private val message: ChatMessage
) :
	DialogInterface.OnClickListener {

	override fun onClick(di: DialogInterface?, i: Int) {
		when (options.get()!![i]) {
			R.string.copy -> {
				val text = message.text
				if (text == null) {
					return
				} else {
					adapter.copy(text)
				}
			}
			R.string.post_comment_reply -> adapter.mention(message.profile.username)
			R.string.remove -> adapter.confirmRemove(message)
			R.string.translate_with_google -> adapter.fragment.viewModel.translateComment(message)
		}
	}
}
