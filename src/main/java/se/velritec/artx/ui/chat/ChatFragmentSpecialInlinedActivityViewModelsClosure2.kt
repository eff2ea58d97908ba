package se.velritec.artx.ui.chat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ChatFragmentSpecialInlinedActivityViewModelsClosure2(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
	override fun invoke(): ViewModelProvider.Factory {
		return fragment.requireActivity().defaultViewModelProviderFactory
	}
}
