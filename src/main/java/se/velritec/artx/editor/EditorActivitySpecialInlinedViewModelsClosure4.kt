package se.velritec.artx.editor

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class EditorActivitySpecialInlinedViewModelsClosure4(private val activity: ComponentActivity) : (() -> ViewModelStore) {
    override fun invoke() = activity.viewModelStore
}
