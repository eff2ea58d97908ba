package se.velritec.artx.editor

import androidx.fragment.app.Fragment

internal class EditorActivityOnBackPressedInlinedLetLambda1(
    private val fragment: Fragment,
    private val activity: EditorActivity
) : () -> Unit {

    override fun invoke() {
        activity.model.artwork.bgColor = (fragment as ColorPickerFragment).selectedColor
    }
}
