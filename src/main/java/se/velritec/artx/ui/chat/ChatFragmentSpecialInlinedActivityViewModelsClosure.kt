package se.velritec.artx.ui.chat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ChatFragmentSpecialInlinedActivityViewModelsClosure(private val fragment: Fragment) : () -> ViewModelStore {
	override fun invoke(): ViewModelStore {
		return fragment.requireActivity().viewModelStore
	}
}
