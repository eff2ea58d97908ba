package se.velritec.artx.editor.model

import android.graphics.Bitmap
import java.util.UUID

data class Brush(
    var id: String,
    var name: String? = "Untitled",
    var creationInfo: CreationInfo? = null,
    var defaultColor: Int = 0xff000000.toInt(),
    var stamp: Bitmap = ellipseStamp(256, 0f),
    var stampBlendMode: BlendMode = BlendMode.NORMAL,
    var texture: Bitmap? = null,
    var size: Float = 25f,
    var spacing: Float = 0.15f,
    var opacity: Float = 1f,
    var flow: Float = 1f,
    var scatter: Float = 0f,
    var angleJitter: Float = 0f,
    var flowJitter: Float = 0f,
    var sizeJitter: Float = 0f,
    var hueShiftVelocity: Float = 0f,
    var saturationShiftAmount: Float = 0f,
    var saturationShiftVelocity: Float = 0f,
    var brightnessShiftAmount: Float = 0f,
    var brightnessShiftVelocity: Float = 0f,
    var pressure: Float = 1f,
    var strokeSmoothingSteps: Int = 0,
    var animate: Boolean = false,
    var readOnly: Boolean = false
) {
    companion object {
        fun new() = Brush(UUID.randomUUID().toString())
    }
}
