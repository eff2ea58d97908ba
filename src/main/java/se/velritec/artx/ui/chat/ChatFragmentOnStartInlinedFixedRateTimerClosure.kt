package se.velritec.artx.ui.chat

import java.util.TimerTask

class ChatFragmentOnStartInlinedFixedRateTimerClosure(val fragment: ChatFragment) : TimerTask() {
	override fun run() {
		fragment.activity?.runOnUiThread { fragment.viewAdapter.notifyDataSetChanged() }
	}
}
