package se.velritec.artx.editor

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class EditorActivitySpecialInlinedViewModelsClosure(private val activity: ComponentActivity) : (() -> ViewModelProvider.Factory) {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
