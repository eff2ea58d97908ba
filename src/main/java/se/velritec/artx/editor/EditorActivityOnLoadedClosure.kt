package se.velritec.artx.editor

import android.view.View
import java.util.Observable
import java.util.Observer
import se.velritec.artx.editor.model.LocalStorage
import se.velritec.artx.editor.model.Model

internal class EditorActivityOnLoadedClosure(
    private val activity: EditorActivity,
    private val model: Model
) : Observer {

    override fun update(observable: Observable, arg: Any?) {
        activity.update()
        activity.binding.history.visibility = View.INVISIBLE
        // read the artwork here on the UI thread, which changes it; the files are written on the pool
        LocalStorage.instance.save(model.artwork)
        LocalStorage.instance.savePreviews(model.artwork)
    }
}
