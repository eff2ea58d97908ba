package se.velritec.artx.editor.model

interface Stroke {
    fun add(sample: StrokeSample)
    fun finish()
    fun cancel()
    fun reset()
    fun isAnimated(): Boolean
    fun isOngoing(): Boolean
}
