/*
 * Helpers for packed ARGB colors: blending channels, converting to and from hex text, replacing
 * one channel, changing saturation or brightness through HSV, scaling alpha, and reading a color
 * from a theme attribute.
 */
package se.velritec.artx.utils

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * Blends each of the four channels on its own with the rounding integer lerp.
 */
fun lerpColor(start: Int, end: Int, t: Float) =
        Color.argb(lerp(Color.alpha(start), Color.alpha(end), t),
                lerp(Color.red(start), Color.red(end), t),
                lerp(Color.green(start), Color.green(end), t),
                lerp(Color.blue(start), Color.blue(end), t))

/**
 * Divides each color channel by alpha and scales it by 255, so alpha 128 with red 64 gives 127; a
 * fully transparent color is returned as is, which avoids dividing by zero.
 */
fun Int.premultiply(): Int = if (Color.alpha(this) == 0) this else
        Color.argb(
                Color.alpha(this),
                Color.red(this) * 255 / Color.alpha(this),
                Color.green(this) * 255 / Color.alpha(this),
                Color.blue(this) * 255 / Color.alpha(this))

fun Int.toHexColor() = "#%08x".format(this)
/**
 * Parses through Long so that values with the top alpha bit set, such as #ff000000, fit before
 * they are cut to Int; text that does not parse gives null.
 */
fun String.fromHexColor(): Int? {
    return this.removePrefix("#").toLongOrNull(16)?.toInt()
}

fun Int.replacingRed(redValue: Float)
        = this and 0xff00ffff.toInt() or ((redValue * 255).roundToInt() shl 16)
fun Int.replacingGreen(greenValue: Float)
        = this and 0xffff00ff.toInt() or ((greenValue * 255).roundToInt() shl 8)
fun Int.replacingBlue(blueValue: Float)
        = this and 0xffffff00.toInt() or (blueValue * 255).roundToInt()
fun Int.withSaturation(saturation: Float): Int {
    val hsv = floatArrayOf(0f, 0f, 0f)
    Color.colorToHSV(this, hsv)
    hsv[1] = saturation
    return Color.HSVToColor(hsv)
}
fun Int.withBrightness(brightness: Float): Int {
    val hsv = floatArrayOf(0f, 0f, 0f)
    Color.colorToHSV(this, hsv)
    hsv[2] = brightness
    return Color.HSVToColor(hsv)
}
fun Int.applyAlpha(alpha: Float) = this and 0x00ffffff or ((Color.alpha(this) * alpha).roundToInt() shl 24)

// TypedValues
fun Context.getColorFromAttr(attrColor: Int): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(attrColor, typedValue, true)
    return typedValue.data
}
