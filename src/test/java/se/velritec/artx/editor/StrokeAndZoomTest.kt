/*
 * Feeds hand-built MotionEvents to ZoomDetector and StrokeDetector. It checks the listener calls
 * and resulting transform, the stamps a BrushStroke draws through SkiaStrokeRenderer, and that a
 * second finger cancels a stroke.
 */
package se.velritec.artx.editor

import android.graphics.Color
import android.graphics.Matrix
import android.view.MotionEvent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.velritec.artx.editor.model.Brush
import se.velritec.artx.editor.model.BrushStroke
import se.velritec.artx.editor.model.SkiaStrokeRenderer
import se.velritec.artx.editor.model.Stroke
import se.velritec.artx.editor.model.StrokeSample

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StrokeAndZoomTest {
    /**
     * One pointer per x,y pair, with id equal to its index and pressure 1: four values give two
     * pointers.
     */
    private fun event(action: Int, vararg xy: Float): MotionEvent {
        val n = xy.size / 2
        val properties = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[it * 2]; y = xy[it * 2 + 1]; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    /**
     * mapPoints writes the mapped point back into the same array.
     */
    private fun Matrix.map(x: Float, y: Float) = floatArrayOf(x, y).also { mapPoints(it) }

    @Test
    fun aTwoFingerGestureZoomsAndRotatesAboutTheFingers() {
        val calls = mutableListOf<String>()
        val detector = ZoomDetector()
        detector.setListener(object : ZoomListener {
            override fun onZoomStart(zoomDetector: ZoomDetector) { calls += "start" }
            override fun onZoom(zoomDetector: ZoomDetector) { calls += "zoom" }
            override fun onZoomEnd(zoomDetector: ZoomDetector) { calls += "end" }
        })
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10f, 10f))
        // The pointer index, here 1, is shifted into the action, as MotionEvent encodes it.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f, 10f, 20f, 10f))
        // The second finger moves out to twice the distance and a quarter turn round the first
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10f, 10f, 10f, 30f))
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f, 10f, 10f, 30f))

        assertEquals(listOf("start", "zoom", "end"), calls)
        // Scale 2 and a quarter turn about the fixed first finger at (10, 10). (20, 10) is 10 away
        // and goes to (10, 30); (30, 10) is 20 away and goes to (10, 50).
        assertArrayEquals(floatArrayOf(10f, 10f), detector.transform.map(10f, 10f), 0.001f)
        assertArrayEquals(floatArrayOf(10f, 30f), detector.transform.map(20f, 10f), 0.001f)
        assertArrayEquals(floatArrayOf(10f, 50f), detector.transform.map(30f, 10f), 0.001f)
    }

    @Test
    fun aStrokeIsStampedAtTheBrushSpacingInArtworkCoordinates() {
        val renderer = SkiaStrokeRenderer(100, 40)
        val stroke = BrushStroke(renderer)
        // Size 10 with spacing 0.5 places a stamp every 5 pixels, the radius.
        stroke.brush = Brush("b", size = 10f, spacing = 0.5f)
        stroke.color = Color.RED
        stroke.reset()

        // The canvas shows the artwork at twice its size: touches map back through the inverse
        val detector = StrokeDetector(stroke)
        // Through the inverse of scale 2, the touches at (20, 40) and (100, 40) become (10, 20)
        // and (50, 20) on the artwork.
        val canvas = Matrix().apply { setScale(2f, 2f) }
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20f, 40f), canvas)
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100f, 40f), canvas)
        // The curve runs to the middle of the last segment, one stamp every radius (spacing 0.5 of the size)
        assertEquals(5, stroke.count)
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 100f, 40f), canvas)

        // The stamps run from x 10 to x 30 with radius 5, so (45, 20) stays empty, as does (30,
        // 30), which is 10 below the line.
        assertEquals(Color.RED, renderer.bitmap.getPixel(30, 20))
        assertEquals(Color.RED, renderer.bitmap.getPixel(10, 20))
        assertEquals(0, renderer.bitmap.getPixel(45, 20))
        assertEquals(0, renderer.bitmap.getPixel(30, 30))
        // One pixel past the stamps on each side: 10 - 5 - 1 = 4 and 30 + 5 + 1 = 36, and 20 ± 6
        // gives the y range.
        assertEquals(android.graphics.Rect(4, 14, 36, 26), stroke.bounds)
    }

    @Test
    fun aSecondFingerCancelsTheStroke() {
        val calls = mutableListOf<String>()
        // Records the calls the detector makes.
        val stroke = object : Stroke {
            override fun add(sample: StrokeSample) { calls += "add" }
            override fun finish() { calls += "finish" }
            override fun cancel() { calls += "cancel" }
            override fun reset() {}
            override fun isAnimated() = false
            override fun isOngoing() = false
        }
        val detector = StrokeDetector(stroke)
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1f, 1f), Matrix())
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1f, 1f, 5f, 5f), Matrix())
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 1f, 1f), Matrix())
        // Only the first down adds a sample. The second finger cancels, and the later up neither
        // adds nor finishes.
        assertEquals(listOf("add", "cancel"), calls)
    }
}
