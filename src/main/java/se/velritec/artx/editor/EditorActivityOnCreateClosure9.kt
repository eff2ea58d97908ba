package se.velritec.artx.editor

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.constraintlayout.widget.ConstraintLayout
import se.velritec.artx.R.drawable
import se.velritec.artx.R.string
import se.velritec.artx.editor.model.Layer

internal class EditorActivityOnCreateClosure9(val activity: EditorActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        v.context.run {
            MenuView(this).also { menu ->
                activity.binding.editorBg.addView(menu)
                menu.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                menu.addMenuItem(drawable.ic_clear_24dp, string.clear) {
                    activity.model.history.executeEdit {
                        activity.model.artwork.run {
                            layers.clear()
                            layers.add(Layer(nextLayerId(), width, height,))
                            selectedIndex = 0
                        }
                    }
                    activity.update()
                }
                menu.addMenuItem(drawable.ic_zoom_out_24dp, string.reset_zoom) {
                    activity.glCanvasView?.resetZoom()
                    activity.update()
                }
                menu.addMenuItem(drawable.ic_palette_24dp, string.editor_background_color) {
                    activity.showBackgroundPicker()
                }
                (Color.alpha(activity.model.artwork.bgColor) == 255).run {
                    val resId = if (this) {
                        drawable.ic_visibility_off_18dp
                    } else {
                        drawable.ic_visibility_on_18dp
                    }
                    val descResId = if (this) {
                        string.editor_hide_background
                    } else {
                        string.editor_show_background
                    }
                    menu.addMenuItem(resId, activity.getString(descResId)) {
                        activity.model.history.executeEdit {
                            if (Color.alpha(activity.model.artwork.bgColor) == 255) {
                                activity.model.artwork.run { bgColor = bgColor and 0x00FFFFFF }
                            } else {
                                activity.model.artwork.run { bgColor = bgColor or 0xFF000000.toInt() }
                            }
                        }
                    }
                }
                menu.addMenuItem(drawable.ic_bug_report_24, string.editor_debug_overlay, EditorActivityOnCreateClosure9x3(this@EditorActivityOnCreateClosure9))
                menu.addMenuItem(drawable.ic_exit_to_app_24, string.exit) {
                    activity.run {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }
}
