/*
 * Defines the brush settings record, the procedural stamp bitmaps and the built-in presets. Brush
 * holds every tunable parameter with defaults, and Brush.new gives it a random id. ellipseStamp
 * draws a white oval, and noiseStamp masks white noise with that oval. makeBrushPresets builds
 * fixed-id brushes from these stamps and from drawable resources.
 */
package se.velritec.artx.editor.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import java.util.UUID
import se.velritec.artx.App
import se.velritec.artx.R
import se.velritec.artx.utils.Bitmaps

/**
 * Only id is required. Each construction that omits stamp builds a fresh 256-pixel circular stamp.
 */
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
        /**
         * A random UUID string cannot start with an underscore, so it cannot match a preset id.
         */
        fun new() = Brush(UUID.randomUUID().toString())
    }
}

/**
 * Eccentricity 0 gives a circle. For example, size 256 and eccentricity 0.8 give an oval 51.2
 * tall, from y 102.4 to 153.6.
 */
fun ellipseStamp(size: Int, eccentricity: Float): Bitmap {
    val bm = Bitmaps.create(size, size)
    val c = Canvas(bm)
    val p = Paint(Paint.ANTI_ALIAS_FLAG)
    p.color = Color.WHITE
    // Full width; the height shrinks with the eccentricity and stays vertically centered
    c.drawOval(0f, (size - size * (1f - eccentricity)) * 0.5f, size.toFloat(), (size * (1f - eccentricity) + size) * 0.5f, p)
    return bm
}

fun noiseStamp(size: Int): Bitmap {
    // The noise is always built at 32×32. The size argument only sets the final scaled dimension.
    val size2 = 32
    val bm = Bitmaps.create(size2, size2)
    val c = Canvas(bm)
    val p = Paint(Paint.ANTI_ALIAS_FLAG)
    c.drawBitmap(ellipseStamp(size2, 0.0f), 0f, 0f, p)

    // Seed 0 makes every call produce the same noise pattern.
    val rnd = kotlin.random.Random(0)
    val pixels = IntArray(size2 * size2)
    for (i in pixels.indices) {
        // Forcing all RGB bits on leaves white pixels with a random alpha byte.
        val color = rnd.nextInt() or 0x00ffffff
        pixels[i] = color
    }
    val bm2 = Bitmaps.create(size2, size2)
    bm2.setPixels(pixels, 0, size2, 0, 0, size2, size2)
    // SRC_IN keeps the noise only where the ellipse already covers bm, with the noise alpha scaled
    // by that coverage.
    p.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    c.drawBitmap(bm2, 0f, 0f, p)
    // Filtered scaling smooths the 32-pixel noise at the requested size, e.g. 256 is an 8×
    // enlargement.
    return Bitmap.createScaledBitmap(bm, size, size,true)
}

/**
 * Creates new Brush objects and bitmaps on every call, and reads drawable resources through
 * App.ctx.
 */
fun makeBrushPresets(): List<Brush> {
    return listOf(
        Brush("_marker").apply {
            name = "Marker"
            size = 16.0f
        },
        Brush("_pencil").apply {
            name = "Pencil"
            stamp = BitmapFactory.decodeResource(App.ctx.getResources(), R.drawable.stamp_pencil)
            size = 10f
            flow = 0.5f
            spacing = 0.25f
            angleJitter = 1.0f
            scatter = 0.1f
            defaultColor = Color.DKGRAY
        },
        Brush("_fountain_pen").apply {
            name = "Fountain pen"
            // Eccentricity 0.8 makes the oval one fifth as tall as it is wide.
            stamp = ellipseStamp(256, 0.8f)
            spacing = 0.1f
        },
        Brush("_airbrush").apply {
            name = "Airbrush"
            stamp = BitmapFactory.decodeResource(App.ctx.getResources(), R.drawable.stamp_circle_soft)
            size = 120f
            flow = 0.5f
        },
        Brush("_paint_brush").apply {
            name = "Paint brush"

            stamp = noiseStamp(256)
            size = 80f
            spacing = 0.05f
            flow = 0.2f
            brightnessShiftAmount = 0.16f
            saturationShiftAmount = 0.08f
        },
        Brush("_dots").apply {
            name = "Dots"
            size = 25f
            scatter = 1.5f
            spacing = 0.2f
            sizeJitter = 0.75f
            flowJitter = 0.75f
            animate = true
        },
        Brush("_light_trail").apply {
            name = "Light trails"
            stamp = noiseStamp(256)
            size = 120f
            spacing = 0.02f
            flow = 0.35f
            stampBlendMode = BlendMode.ADD
        },
        Brush("_rainbow").apply {
            name = "Rainbow"
            hueShiftVelocity = 0.1f
            size = 60f
        })
}
