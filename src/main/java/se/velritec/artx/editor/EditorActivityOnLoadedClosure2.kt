package se.velritec.artx.editor

import android.view.ViewGroup.LayoutParams
import androidx.constraintlayout.widget.ConstraintLayout
import se.velritec.artx.R

internal class EditorActivityOnLoadedClosure2(private val activity: EditorActivity) : () -> Unit {

    override fun invoke() {
        MenuView(activity).also { menu ->
            activity.binding.editorBg.addView(menu)
            menu.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            menu.addMenuItem(R.drawable.ic_add_24dp, R.string.editor_layer_new_empty) { activity.addNewLayer() }
            menu.addMenuItem(R.drawable.ic_image_24dp, R.string.editor_layer_add_image) { activity.addImage() }
        }
    }
}
