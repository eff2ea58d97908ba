package se.velritec.artx.editor.model

/** One input point of a stroke, in artwork coordinates; [angle] is the stamp's rotation in degrees. */
data class StrokeSample(
    val timestamp: Long,
    val x: Float,
    val y: Float,
    val radius: Float,
    val color: Int,
    val pressure: Float = 1f,
    val angle: Float = 0f
)
