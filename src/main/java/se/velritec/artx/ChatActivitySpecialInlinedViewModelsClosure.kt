package se.velritec.artx

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ChatActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
	override fun invoke(): ViewModelProvider.Factory {
		return activity.defaultViewModelProviderFactory
	}
}
