package se.velritec.artx.editor

import java.util.TimerTask

class EditorActivityOnStartInlinedFixedRateTimerClosure(private val activity: EditorActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { activity.updateStatusText() }
    }
}
