package se.velritec.artx.ui.chat

import android.view.View
import androidx.lifecycle.Observer

import se.velritec.artx.model.ChatMessage

internal class ChatFragmentInitObserversClosure2<T>(val fragment: ChatFragment) : Observer<List<ChatMessage>> {
	override fun onChanged(messages: List<ChatMessage>) {
		fragment.binding.progress.visibility = View.GONE

		fragment.viewAdapter.setItems(messages.toMutableList())
		fragment.viewAdapter.notifyDataSetChanged()

		if (fragment.stickToBottom && fragment.viewAdapter.itemCount > 0) {
			if (fragment.firstLoad) {
				fragment.listView.scrollToPosition(fragment.viewAdapter.itemCount - 1)
			} else {
				fragment.listView.post {
					// Scroll smoothly only when the list is already near the bottom
					if (fragment.layoutManager.findLastVisibleItemPosition() >= fragment.viewAdapter.itemCount - 3) {
						val lm = fragment.layoutManager
						val scroller = fragment.SoftScroller(fragment.listView.context)
						scroller.targetPosition = messages.size - 1
						lm.startSmoothScroll(scroller)
					} else {
						fragment.listView.scrollToPosition(fragment.viewAdapter.itemCount - 1)
					}
				}
			}
		}

		fragment.firstLoad = false
	}
}
