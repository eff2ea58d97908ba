package se.velritec.artx.editor

import android.graphics.Bitmap
import se.velritec.artx.editor.model.addImage

internal class EditorActivityInsertImageInlinedLetLambda1(
    private val bitmap: Bitmap,
    private val activity: EditorActivity
) : () -> Unit {

    override fun invoke() {
        activity.model.artwork.addImage(bitmap)
    }
}
