package se.velritec.artx.editor

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class BrushConfigFragmentSpecialInlinedActivityViewModelsClosure(private val fragment: Fragment): () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
