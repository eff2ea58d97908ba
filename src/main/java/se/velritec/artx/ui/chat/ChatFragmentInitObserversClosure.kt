package se.velritec.artx.ui.chat

import android.os.Handler
import androidx.lifecycle.Observer

import se.velritec.artx.model.Chat
import se.velritec.artx.model.Community

internal class ChatFragmentInitObserversClosure<T>(val fragment: ChatFragment) : Observer<Chat> {
	override fun onChanged(chat: Chat) {
		fragment.chat = chat

		fragment.viewAdapter.notifyDataSetChanged()
		fragment.activity?.invalidateOptionsMenu()

		// Leave the chat once the current user is no longer among its participants
		if (chat.participants?.any {
				it.id == Community.instance.me?.id
			} == false) {
			Handler().post { fragment.activity?.onBackPressed() }
		}

		fragment.updateImageBtn()
		fragment.updateNotificationStatus()
	}
}
