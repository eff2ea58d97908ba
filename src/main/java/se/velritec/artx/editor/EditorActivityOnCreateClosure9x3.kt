package se.velritec.artx.editor

import android.view.View

internal class EditorActivityOnCreateClosure9x3(private val listener: EditorActivityOnCreateClosure9) : () -> Unit {

    override fun invoke() {
        listener.activity.debugView?.let { view ->
            listener.activity.binding.run {
                canvasContainer.removeView(view)
                debug.visibility = View.GONE
                listener.activity.debugView = null
            }
        } ?: run {
            listener.activity.run {
                DebugOverlayView(this, model).also {
                    binding.canvasContainer.addView(it)
                    debugView = it
                    binding.debug.visibility = View.VISIBLE
                    update()
                }
            }
        }
    }
}
