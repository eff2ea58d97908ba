package se.velritec.artx.editor

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class BrushConfigFragmentSpecialInlinedActivityViewModelsClosure2(private val fragment: Fragment): () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
